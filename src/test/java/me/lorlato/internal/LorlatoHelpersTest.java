/*
 * Tests helpers inside the rewards SDK, each fed by Robolectric shadows. KiipFragmentHelper keeps
 * a queue of Poptart rewards, shows one at a time, and carries a shown one over to a new activity.
 * The other tests cover ISODateFormat's round trip and the connection, display, location and
 * motion sensor helpers. The queue tests share state built by queue(): three test-mode rewards
 * collected into poptarts, and a seen log of show and dismiss events named by each reward's index.
 * The sensor tests reset MotionSensor's singleton, and one of them swaps in a stricter sensor
 * manager shadow.
 */
package me.lorlato.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.lorlato.internal.text.ISODateFormat;
import me.lorlato.internal.util.ConnectionHelper;
import me.lorlato.internal.util.DisplayHelper;
import me.lorlato.internal.util.LocationHelper;
import me.lorlato.internal.util.MotionSensor;
import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.Poptart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LorlatoHelpersTest {
	private Activity first;
	private Activity second;
	/**
	 * Filled by the saveMoment callbacks; the indexes in seen refer to positions in this list.
	 */
	private final List<Poptart> poptarts = new ArrayList<Poptart>();
	/**
	 * Each entry is "show" or "dismiss" with the index of the poptart the listener received.
	 */
	private final List<String> seen = new ArrayList<String>();
	private KiipFragmentHelper helper;

	@Before
	public void setUp() {
		first = Robolectric.buildActivity(Activity.class).setup().get();
		second = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** a helper on the first activity, and three test rewards from the rewards service */
	private void queue() {
		Kiip.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret");
		// Test mode makes each saved moment return a reward, as the plug-in tests show with a
		// finished result of true.
		Kiip.getInstance().setTestMode(true);
		for (String moment : new String[] { "a", "b", "c" }) Kiip.getInstance().saveMoment(moment, new Kiip.Callback() {
			public void onFailed(Kiip kiip, Exception e) {
			}

			public void onFinished(Kiip kiip, Poptart poptart) {
				poptarts.add(poptart);
			}
		});
		// Drained so that all three callbacks have run before the helper is built.
		idle();
		helper = new KiipFragmentHelper();
		// indexOf works only if the listeners receive the same Poptart objects the callbacks
		// delivered; otherwise it logs -1.
		helper.setOnShowListener(d -> seen.add("show " + poptarts.indexOf(d)));
		helper.setOnDismissListener(d -> seen.add("dismiss " + poptarts.indexOf(d)));
		// Attached to the first activity and started, as a fragment would be, before anything is
		// shown.
		helper.onAttach(first);
		helper.onStart();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void queueShowsOnePoptartAtATime() {
		queue();
		// All three are queued at once; only the first is shown.
		for (Poptart p : poptarts) helper.showPoptart(p);
		idle();
		assertTrue(poptarts.get(0).isShowing());
		assertFalse(poptarts.get(1).isShowing());
		// Dismissing the queued third one first removes it without any event. Dismissing the shown
		// first one then lets the second appear.
		helper.dismissPoptart(poptarts.get(2));
		helper.dismissPoptart(poptarts.get(0));
		idle();
		assertTrue(poptarts.get(1).isShowing());
		// Dismissing the poptart directly, not through the helper, still logs its dismissal. The
		// removed third one is never shown.
		poptarts.get(1).dismiss();
		idle();
		assertFalse(poptarts.get(2).isShowing());
		assertEquals(List.of("show 0", "dismiss 0", "show 1", "dismiss 1"), seen);
	}

	@Test
	public void shownPoptartMovesToTheNextActivity() {
		queue();
		helper.showPoptart(poptarts.get(0));
		idle();
		// Destroying the view hides the shown poptart without a dismiss event, keeping it for the
		// next activity.
		helper.onDestroyView();
		idle();
		assertFalse(poptarts.get(0).isShowing());
		helper.onAttach(second);
		helper.onStart();
		idle();
		assertTrue(poptarts.get(0).isShowing());
		// The tag records the hashCode of the activity now showing the poptart.
		assertEquals(second.hashCode(), poptarts.get(0).getTag());
		// still shown on the second activity when a third one starts: paused there, shown here
		Activity third = Robolectric.buildActivity(Activity.class).setup().get();
		helper.onAttach(third);
		helper.onStart();
		idle();
		assertTrue(poptarts.get(0).isShowing());
		assertEquals(third.hashCode(), poptarts.get(0).getTag());
		// Each move logs a fresh show for the same poptart and never a dismiss.
		assertEquals(List.of("show 0", "show 0", "show 0"), seen);
	}

	@Test
	public void isoDateFormatRoundTrips() throws Exception {
		ISODateFormat iso = new ISODateFormat();
		// The millisecond part survives formatting and parsing, and a string without milliseconds
		// parses to a whole second.
		assertEquals("2023-11-14T22:13:20.123", iso.format(new Date(1700000000123L)));
		assertEquals(1700000000123L, iso.parse("2023-11-14T22:13:20.123").getTime());
		assertEquals(1700000000000L, iso.parse("2023-11-14T22:13:20").getTime());
	}

	@Test
	public void networkTypeName() {
		ConnectivityManager connectivity = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile network reports its subtype name and Wi-Fi its type name. Any other type gives
		// unknown, and no active network gives null.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE"));
		assertEquals("LTE", ConnectionHelper.getNetworkTypeName(connectivity));
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, "WIFI", ""));
		assertEquals("WIFI", ConnectionHelper.getNetworkTypeName(connectivity));
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, 0, "ETHERNET", ""));
		assertEquals("unknown", ConnectionHelper.getNetworkTypeName(connectivity));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(ConnectionHelper.getNetworkTypeName(connectivity));
	}

	/**
	 * Builds a connected NetworkInfo of the given type and writes the names straight into its
	 * fields, so each case's names are known.
	 */
	private static NetworkInfo network(int type, int subtype, String typeName, String subtypeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
		return info;
	}

	@Test
	public void rawDisplayMetricsFillTheSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Under Robolectric, the raw size is expected to equal the size the resources report.
		DisplayHelper.getRawDisplayMetrics(first, metrics);
		DisplayMetrics shown = first.getResources().getDisplayMetrics();
		assertEquals(shown.widthPixels, metrics.widthPixels);
		assertEquals(shown.heightPixels, metrics.heightPixels);
	}

	@Test
	public void lastKnownLocationPrefersTheMostAccurateRecentFix() {
		LocationManager locations = (LocationManager) first.getSystemService(Context.LOCATION_SERVICE);
		// With no fixes from any provider the result is null.
		assertNull(LocationHelper.getLastKnownLocation(locations, 0));
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 4000, 5));
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 9000, 40));
		// GPS has the older fix, at time 4000 with accuracy 5; network has the newer one, at 9000
		// with accuracy 40. An argument of 1000 gives the more accurate GPS fix, while 5000 and
		// 20000 give the newer network fix.
		assertEquals(LocationManager.GPS_PROVIDER, LocationHelper.getLastKnownLocation(locations, 1000).getProvider());
		assertEquals(LocationManager.NETWORK_PROVIDER, LocationHelper.getLastKnownLocation(locations, 5000).getProvider());
		assertEquals(LocationManager.NETWORK_PROVIDER, LocationHelper.getLastKnownLocation(locations, 20000).getProvider());
	}

	private static Location fix(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	@Test
	public void motionSensorReportsFilteredMotion() {
		// MotionSensor keeps one instance in mInstance. Clearing it makes getInstance build a new
		// one for this test's activity.
		ReflectionHelpers.setStaticField(MotionSensor.class, "mInstance", null);
		SensorManager sensors = (SensorManager) first.getSystemService(Context.SENSOR_SERVICE);
		MotionSensor motion = MotionSensor.getInstance(first);
		shadowOf(sensors).setForceListenersToFail(true);
		// With listeners forced to fail, the sensors count as unavailable.
		assertFalse(motion.isSensorsAvailable());
		shadowOf(sensors).setForceListenersToFail(false);
		assertTrue(motion.isSensorsAvailable());
		// The availability check leaves no listener registered behind it.
		assertFalse(shadowOf(sensors).hasListener(motion));
		List<double[]> got = new ArrayList<double[]>();
		motion.addListener((acceleration, degrees) -> got.add(new double[] { acceleration, degrees }));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnet);
		motion.start();
		// An accelerometer reading alone reports nothing. The first report comes only once a
		// magnetometer reading also exists.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 10 }).build());
		assertTrue(got.isEmpty());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[] { 0, 20, -40 }).build());
		// Acceleration is checked to within 1e-6, but the angle only to within 1e-3.
		assertEquals(-1.4 * 0.101972, got.get(0)[0], 1e-6);
		assertEquals(0, got.get(0)[1], 1e-3);
		motion.stop();
		// stop() unregisters the sensor listener.
		assertFalse(shadowOf(sensors).hasListener(motion));
	}

	/** a device's sensor service, which (unlike Robolectric's) refuses a sensor the device lacks */
	@Implements(className = "android.hardware.SystemSensorManager")
	public static class ShadowDeviceSensors extends ShadowSensorManager {
		/**
		 * Checks for null before calling the parent, so the parent shadow never records a listener
		 * for a sensor the device lacks.
		 */
		@Implementation
		protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
			return sensor != null && super.registerListener(listener, sensor, rate);
		}
	}

	@Test
	@Config(shadows = ShadowDeviceSensors.class)
	public void motionSensorWithoutMagnetometerIsUnavailableAndStopsListening() {
		// Only an accelerometer is added, so no magnetic field sensor exists for MotionSensor to
		// register with.
		ReflectionHelpers.setStaticField(MotionSensor.class, "mInstance", null);
		SensorManager sensors = (SensorManager) first.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MotionSensor motion = MotionSensor.getInstance(first);
		assertFalse(motion.isSensorsAvailable());
		// A failed availability check leaves nothing registered, not even the accelerometer that
		// did exist.
		assertFalse(shadowOf(sensors).hasListener(motion));
	}
}
