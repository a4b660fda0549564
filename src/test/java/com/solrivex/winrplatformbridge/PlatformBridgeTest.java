/*
 * Exercises the PlatformBridge calls a Unity game makes, each against Robolectric's fake Android
 * services. These cover messages to Unity, file paths, runtime permissions, emulator, installer
 * and debug checks, alert dialogs, sharing to other apps, notification registration and URL
 * probes. Results come back as return values or as messages read through sent(), which drains the
 * main looper and keeps earlier messages. The registration test polls for work that finishes
 * later, and the URL test runs a local HTTP server.
 */
package com.solrivex.winrplatformbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest extends BridgeTestBase {

	@Test
	public void unitySendMessageGoesToNativeManagerWithNullAsEmpty() {
		bridge.UnitySendMessage("onTest", "value");
		bridge.UnitySendMessage("onNull", null);
		// A null parameter reaches Unity as an empty string.
		assertEquals(Arrays.asList("onTest=value", "onNull="), sent());
	}

	@Test
	public void externalDirectoryExistsAndPathExistWantsADirectory() throws Exception {
		String dir = bridge.GetExternalDirectory();
		assertTrue(new File(dir).isDirectory());
		// A file that exists still gives false, and so does a missing path under the directory.
		File file = File.createTempFile("bridge", ".txt");
		assertFalse(bridge.PathExist(file.getPath()));
		assertFalse(bridge.PathExist(dir + "/missing"));
	}

	@Test
	public void permissionIsAskedOnlyWhileNotGranted() {
		assertFalse(bridge.HasContactPermissions(game));
		// Without the grant, the bridge requests READ_CONTACTS alone.
		bridge.AskForDeviceContactsPermission(game);
		assertEquals(Collections.singletonList(Manifest.permission.READ_CONTACTS),
				Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));

		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertTrue(bridge.HasLocationPermission(game));
		// With location already granted, no new request is expected. The last request seen is
		// still the contacts one, identified by its code.
		bridge.AskForDeviceLocationPermission(game);
		assertEquals(PlatformBridge.MY_PERMISSIONS_REQUEST_READ_CONTACTS, shadowOf(game).getLastRequestedPermission().requestCode);
	}

	@Test
	public void emulatorIsFoundByBuildMarkersOrByEmulatorPackages() {
		// A fingerprint with emulator markers is detected. A device fingerprint is not, until a
		// package the bridge treats as an emulator's is installed.
		ShadowBuild.setFingerprint("google/sdk_gphone64/emu64a:14/UE1A/123:user/release-keys");
		assertTrue(bridge.isEmulator(game));

		ShadowBuild.setFingerprint("samsung/a52/a52:14/UP1A/123:user/release-keys");
		assertFalse(bridge.isEmulator(game));

		PackageInfo bluestacks = new PackageInfo();
		bluestacks.packageName = "com.bluestacks";
		shadowOf(game.getPackageManager()).installPackage(bluestacks);
		assertTrue(bridge.isEmulator(game));
	}

	@Test
	public void isEmulatorWorksWithoutABluetoothAdapter() {
		ShadowBuild.setFingerprint("samsung/a52/a52:14/UP1A/123:user/release-keys");
		// With Bluetooth reported as unsupported, isEmulator must still answer, and the missing
		// adapter alone does not mark an emulator.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertFalse(bridge.isEmulator(game));
	}

	@Test
	public void installerAndDebuggableFlagAreRead() {
		assertFalse(bridge.installedByGooglePlay(game));
		// The installer is set to the Play Store's package name, which installedByGooglePlay is
		// expected to compare against.
		game.getPackageManager().setInstallerPackageName(game.getPackageName(), "com.android.vending");
		assertTrue(bridge.installedByGooglePlay(game));

		// The flag is set on the activity's own ApplicationInfo, which checkDebuggable is expected
		// to read.
		game.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(bridge.checkDebuggable(game));
	}

	@Test
	public void alertButtonsAreSwappedCancelSendsZeroOkSendsOne() {
		bridge.AlertMessage("Quit?", "Leave the game");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive slot holds Cancel. So pressing the positive button sends 0 and pressing the
		// negative sends 1, the reverse of the slot names.
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		bridge.AlertMessage("Quit?", "Leave the game");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("alertTrueFalse=0", "alertTrueFalse=1"), sent());

		bridge.AlertMessageOneButton("Hi", "One button");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("One button", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void sharingNeedsTheAppInstalledElseWarns() throws Exception {
		// checkActivities makes starting an intent that nothing resolves throw, so sharing to an
		// app that is not installed fails. The bridge answers with a warning dialog.
		shadowOf(game.getApplication()).checkActivities(true);
		assertFalse(bridge.CanSendWhatsAppMessage());
		bridge.SendWhatsAppMessage("hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Warning!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// An activity in that package with a text/plain ACTION_SEND filter makes the share
		// resolvable, so CanSendFBMessage becomes true.
		ComponentName share = new ComponentName("com.facebook.orca", "com.facebook.orca.Share");
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		pm.addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(share, filter);
		assertTrue(bridge.CanSendFBMessage());
		bridge.SendFBMessage("link", "name", "caption", "picture", "description");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals("com.facebook.orca", started.getPackage());
		// Of the five arguments, only the name is expected in EXTRA_TEXT.
		assertEquals("name", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void initNoticationRegistersAndStoresTheId() throws Exception {
		assertTrue(bridge.IsNoticationEnabled());
		// Play services count as present only once a package with their name is installed.
		assertFalse(bridge.CheckPlayServices());
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(game.getPackageManager()).installPackage(gms);
		assertTrue(bridge.CheckPlayServices());

		// InitNotication returns an empty string at once. Registration finishes later and reports
		// through onRegister, so the test polls for it.
		assertEquals("", bridge.InitNotication("12345"));
		List<String> messages = awaitMessages(1);
		assertTrue(messages.get(0), messages.get(0).startsWith("onRegister=" + game.getPackageName() + ":12345:"));
		// The id sent to Unity is also stored in the PlatformBridge preferences under
		// registration_id.
		String stored = game.getSharedPreferences("PlatformBridge", Context.MODE_PRIVATE).getString("registration_id", null);
		assertEquals(messages.get(0), "onRegister=" + stored);

		assertEquals("", bridge.InitNotication("12345"));
		String second = awaitMessages(2).get(1);
		assertTrue(second, second.startsWith("onRegister=" + game.getPackageName() + ":12345:"));
		// A second registration gives the same prefix of package name and sender number, but a
		// different id.
		assertNotEquals(messages.get(0), second);

		assertEquals("", bridge.InitNotication(""));
		// An empty sender number gives an empty registration.
		assertEquals("onRegister=", awaitMessages(3).get(2));
	}

	/**
	 * Polls up to 200 times, 10 ms apart, about two seconds in all, then returns whatever has
	 * arrived. Since sent() does not clear, count is the total expected so far in the test.
	 */
	private List<String> awaitMessages(int count) throws InterruptedException {
		for (int i = 0; i < 200 && sent().size() < count; i++) Thread.sleep(10);
		return sent();
	}

	@Test
	public void urlProbesReadTheStatusCode() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertTrue(bridge.tryURL(base + "/ok"));
			// No context serves that path, so the server answers 404, and tryURL takes that as a
			// failure.
			assertFalse(bridge.tryURL(base + "/missing"));
			assertEquals(404, bridge.GetUrlResponse(base + "/missing"));
		} finally {
			server.stop(0);
		}
		// A string that is not a URL gives -1 rather than throwing.
		assertEquals(-1, bridge.GetUrlResponse("not a url"));
	}
}
