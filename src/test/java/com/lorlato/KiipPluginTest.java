/*
 * Drives KiipPlugin and checks the messages it sends to Unity. The test UnityPlayer collects these
 * as arrays whose second and third items are the method and the parameter. Each test resets the
 * plug-in singleton and the rewards service's test mode, starts a session, and then reads the
 * messages after draining the main looper. Calls made before init are expected to send nothing.
 * Rewards appear as AlertDialogs whose buttons the tests press to move through notification, modal
 * and video.
 */
package com.lorlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import me.lorlato.sdk.Kiip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KiipPluginTest {
	private Activity activity;
	private KiipPlugin plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before the plug-in is created so it starts with this test's activity and an empty
		// message list.
		UnityPlayer.currentActivity = activity;
		UnityPlayer.messages.clear();
		// a new game: a new plug-in, and the rewards service out of test mode
		ReflectionHelpers.setStaticField(KiipPlugin.class, "_instance", null);
		// Test mode lives on the shared Kiip instance, so it is switched off again here for each
		// test.
		Kiip.getInstance().setTestMode(false);
		plugin = KiipPlugin.instance();
	}

	/** the messages Unity got since the last call, as "method:parameter" */
	private List<String> sent() {
		// Draining first lets messages posted from callbacks arrive. Clearing afterwards makes
		// each call return only what came since the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		// m[1] is the method and m[2] the parameter; m[0] is left out.
		for (String[] m : UnityPlayer.messages) out.add(m[1] + ":" + m[2]);
		UnityPlayer.messages.clear();
		return out;
	}

	/**
	 * Clicks a button of the dialog shown most recently.
	 */
	private void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void initStartsTheSessionOrReportsItsFailure() {
		plugin.init("app-key", "app-secret");
		assertEquals(List.of("sessionStarted:"), sent());
		// An empty app key is expected to fail the session start, with the service's network error
		// text as the parameter.
		plugin.init("", "app-secret");
		assertEquals(List.of("sessionFailedToStart:Kiip Network Error"), sent());
	}

	@Test
	public void endSessionEndsIt() {
		plugin.init("app-key", "app-secret");
		// Ending the session sends no message to Unity; it can only be seen in the plug-in's log.
		plugin.endSession();
		assertEquals(List.of("sessionStarted:"), sent());
		assertTrue(ShadowLog.getLogsForTag("KiipPlugin").stream().anyMatch(l -> l.msg.equals("session ended")));
	}

	@Test
	public void saveMomentTellsWhetherARewardCame() {
		plugin.init("app-key", "app-secret");
		sent();
		// Outside test mode the moment finishes with false, meaning no reward came. In test mode
		// it finishes with true. An empty moment name fails with the save error text.
		plugin.saveMoment("level_up", 0);
		plugin.setTestMode(true);
		plugin.saveMoment("level_up", 2.5);
		plugin.saveMoment("", 1);
		assertEquals(List.of("onSaveMomentFinished:false", "onSaveMomentFinished:true", "onSaveMomentFailed:Kiip Save Moment Error"), sent());
	}

	@Test
	public void callsBeforeInitAreIgnored() {
		plugin.setTestMode(true);
		plugin.setGender("female");
		plugin.setBirthday(631152000);
		plugin.saveMoment("level_up", 1);
		plugin.endSession();
		// Even endSession and setTestMode leave no trace before init. After init, saveMoment
		// reports false, showing that the earlier setTestMode had no effect.
		assertEquals(List.of(), sent());
		plugin.init("app-key", "app-secret");
		plugin.saveMoment("level_up", 1);
		assertEquals(List.of("sessionStarted:", "onSaveMomentFinished:false"), sent());
	}

	@Test
	public void showPoptartShowsTheRewardOnce() {
		plugin.init("app-key", "app-secret");
		plugin.setTestMode(true);
		plugin.saveMoment("chest", 2);
		sent();
		plugin.showPoptart();
		// Showing the reward reports the poptart and its notification. Pressing the positive
		// button then redeems it, and the video is shown.
		assertEquals(List.of("onShowPoptart:", "onShowNotification:"), sent());
		press(AlertDialog.BUTTON_POSITIVE);
		List<String> redeemed = sent();
		// The content message carries the moment name, the amount and two ids made of hex digits
		// and dashes that differ from run to run. It is matched by pattern and then replaced for
		// the exact comparison.
		assertTrue(redeemed.get(1).matches("onContent:chest\\|2\\|[-0-9a-f]+\\|[-0-9a-f]+"));
		redeemed.set(1, "onContent");
		assertEquals(List.of("onClickNotification:", "onContent", "onDismissNotification:", "onShowModal:", "onVideoShow:"), redeemed);
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button closes everything in reverse order: video, modal, then poptart.
		assertEquals(List.of("onVideoDismiss:", "onDismissModal:", "onDismissPoptart:"), sent());
		plugin.showPoptart();
		// The reward was used up, so a second show sends nothing.
		assertEquals(List.of(), sent());
	}

	@Test
	public void aVideoPlayedToItsEndIsDismissed() throws InterruptedException {
		plugin.init("app-key", "app-secret");
		plugin.setTestMode(true);
		plugin.saveMoment("chest", 2);
		sent();
		plugin.showPoptart();
		sent();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(sent().contains("onVideoShow:"));
		// Waits for the test video to end without any button press. The sleep must outlast its
		// playback, after which only the video's dismissal is reported.
		Thread.sleep(700);
		assertEquals(List.of("onVideoDismiss:"), sent());
	}

	@Test
	public void onContentSendsItsFourValues() {
		// The four values are joined with a vertical bar in argument order.
		plugin.onContent("gem", 5, "tx-1", "sig-1");
		assertEquals(List.of("onContent:gem|5|tx-1|sig-1"), sent());
	}

	@Test
	public void withItsOwnActivityThePluginLogsInsteadOfSending() {
		// With _activity set, the plug-in logs each message with the UnitySendMessage prefix
		// instead of sending it.
		plugin._activity = activity;
		plugin.init("app-key", "app-secret");
		assertEquals(List.of(), sent());
		assertTrue(ShadowLog.getLogsForTag("KiipPlugin").stream().anyMatch(l -> l.msg.equals("UnitySendMessage: sessionStarted, ")));
	}
}
