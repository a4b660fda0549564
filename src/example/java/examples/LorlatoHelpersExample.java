/*
 * Calls the rewards SDK's internal helpers directly inside one Robolectric test and prints what
 * each returns. Kiip is initialised in test mode, and three saved moments fill poptarts through
 * saveMoment callbacks. KiipFragmentHelper is then driven through fragment lifecycle calls by
 * hand, across two activities, to show how it handles shown and waiting poptarts. The rest feeds
 * device state into Robolectric shadows (network info, last known locations, sensors) and reads it
 * back through ConnectionHelper, DisplayHelper, LocationHelper and MotionSensor. idle follows each
 * step so callbacks posted to the main looper have run before the next print.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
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

import me.lorlato.internal.KiipFragmentHelper;
import me.lorlato.internal.text.ISODateFormat;
import me.lorlato.internal.util.ConnectionHelper;
import me.lorlato.internal.util.DisplayHelper;
import me.lorlato.internal.util.LocationHelper;
import me.lorlato.internal.util.MotionSensor;
import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.Poptart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Uses the rewards SDK's helper library (me.lorlato.internal) as the SDK does, under Robolectric,
 * and prints what each helper gives.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class LorlatoHelpersExample {
	/**
	 * Filled by onFinished in callback order. name labels a poptart by its index here, so the
	 * labels match the moments only when the callbacks arrive in the order the moments were saved.
	 */
	private final List<Poptart> poptarts = new ArrayList<Poptart>();

	@Test
	public void run() throws Exception {
		// Two activities so the helper can be attached to one, lose its view, and be attached to
		// the other, showing which activity the remaining poptart ends up on.
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("KiipFragmentHelper: a queue of three poptarts on activity " + first.hashCode());
		Kiip.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret");
		Kiip.getInstance().setTestMode(true);
		// Three moments are saved with identical callbacks; a failed one is printed and adds
		// nothing to poptarts.
		for (String moment : new String[] { "first", "second", "third" }) Kiip.getInstance().saveMoment(moment, new Kiip.Callback() {
			public void onFailed(Kiip kiip, Exception e) {
				System.out.println("  saveMoment failed: " + e);
			}

			public void onFinished(Kiip kiip, Poptart poptart) {
				poptarts.add(poptart);
			}
		});
		// Runs the main looper so the saveMoment callbacks have filled poptarts before the helper
		// is given them.
		idle();
		KiipFragmentHelper helper = new KiipFragmentHelper();
		helper.setOnShowListener(d -> System.out.println("  shows " + name(d)));
		helper.setOnDismissListener(d -> System.out.println("  dismissed " + name(d)));
		// The helper is driven through attach, create and start by hand in fragment lifecycle
		// order, with no FragmentManager, and showPoptart is called only after onStart.
		helper.onAttach(first);
		helper.onCreate(null);
		helper.onStart();
		// All three are passed in save order; the show listener prints which of them goes on
		// screen.
		for (Poptart p : poptarts) helper.showPoptart(p);
		idle();
		System.out.println("  dismissPoptart(third), queued:");
		// The headings label third as queued and first as shown, so these two calls cover
		// dismissing one that waits and one on screen.
		helper.dismissPoptart(poptarts.get(2));
		idle();
		System.out.println("  dismissPoptart(first), shown:");
		helper.dismissPoptart(poptarts.get(0));
		idle();
		System.out.println("  onDestroyView, then onStart on activity " + second.hashCode() + ":");
		// onDestroyView comes before re-attaching, so the first print shows the second poptart's
		// state without a view. onStart on the second activity then lets the helper show it again,
		// and getTag is printed as the activity it is on.
		helper.onDestroyView();
		idle();
		System.out.println("  second showing: " + poptarts.get(1).isShowing());
		helper.onAttach(second);
		helper.onStart();
		idle();
		System.out.println("  second showing: " + poptarts.get(1).isShowing() + ", on activity " + poptarts.get(1).getTag());
		helper.dismissPoptart(poptarts.get(1));
		idle();
		System.out.println("  third showing: " + poptarts.get(2).isShowing());
		// onDestroy and onDetach finish the lifecycle in fragment order.
		helper.onDestroy();
		helper.onDetach();

		ISODateFormat iso = new ISODateFormat();
		// Formats a fixed millisecond instant and parses it back, then parses a string with no
		// milliseconds or zone. The printed values show whether milliseconds survive the round
		// trip and how the shorter form is read.
		String text = iso.format(new Date(1700000000123L));
		System.out.println("ISODateFormat: 1700000000123 -> " + text + " -> " + iso.parse(text).getTime()
				+ "; 2023-11-14T22:13:20 -> " + iso.parse("2023-11-14T22:13:20").getTime());

		ConnectivityManager connectivity = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		System.out.print("ConnectionHelper.getNetworkTypeName: mobile LTE -> ");
		// Each case replaces the active network in the ConnectivityManager shadow before asking
		// ConnectionHelper. The last case sets it to null, so the no-network answer is printed.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE"));
		System.out.print(ConnectionHelper.getNetworkTypeName(connectivity) + ", wifi -> ");
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, "WIFI", ""));
		System.out.print(ConnectionHelper.getNetworkTypeName(connectivity) + ", ethernet -> ");
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, 0, "ETHERNET", ""));
		System.out.print(ConnectionHelper.getNetworkTypeName(connectivity) + ", none -> ");
		shadowOf(connectivity).setActiveNetworkInfo(null);
		System.out.println(ConnectionHelper.getNetworkTypeName(connectivity));

		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the caller's DisplayMetrics in place rather than returning one; the values come
		// from Robolectric's emulated display.
		DisplayHelper.getRawDisplayMetrics(first, metrics);
		System.out.println("DisplayHelper.getRawDisplayMetrics: " + metrics.widthPixels + "x" + metrics.heightPixels + ", density " + metrics.density);

		LocationManager locations = (LocationManager) first.getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		// The GPS fix is older but tighter (5 m at 3 minutes); the network fix is newer but looser
		// (40 m at 1 second). A cutoff of now minus 10 minutes admits both, and now plus 10
		// minutes admits neither, so the two calls cover both cases.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, now - 180000, 5));
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, now - 1000, 40));
		System.out.println("LocationHelper.getLastKnownLocation: gps 3 min old (5 m), network 1 s old (40 m); within 10 min -> the most accurate: "
				+ LocationHelper.getLastKnownLocation(locations, now - 600000).getProvider() + ", none within -> the newest: "
				+ LocationHelper.getLastKnownLocation(locations, now + 600000).getProvider());

		SensorManager sensors = (SensorManager) first.getSystemService(Context.SENSOR_SERVICE);
		MotionSensor motion = MotionSensor.getInstance(first);
		// The same MotionSensor is asked twice: first with listener registration forced to fail,
		// then with an accelerometer and magnetometer added. The two answers differ only by that
		// device state.
		shadowOf(sensors).setForceListenersToFail(true);
		System.out.print("MotionSensor: available when the sensor service refuses listeners -> " + motion.isSensorsAvailable());
		shadowOf(sensors).setForceListenersToFail(false);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnet);
		System.out.println(", with accelerometer and magnetometer -> " + motion.isSensorsAvailable());
		// The listener receives acceleration and an azimuth in degrees, printed to three and one
		// decimals.
		motion.addListener((acceleration, degrees) -> System.out.printf("  motion: acceleration %.3f g, azimuth %.1f degrees%n", acceleration, degrees));
		motion.start();
		System.out.println("  started, listening: " + shadowOf(sensors).hasListener(motion));
		for (int i = 0; i < 3; i++) {
			// Three rounds, each pairing an accelerometer reading of 9.81 on z (1 g at rest) with
			// a magnetometer reading of (20, 0, -40), so the listener sees combined input up to
			// three times.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[] { 20, 0, -40 }).build());
		}
		motion.stop();
		// hasListener after stop shows whether stop unregisters motion from the SensorManager.
		System.out.println("  stopped, listening: " + shadowOf(sensors).hasListener(motion));
	}

	/**
	 * Maps a poptart to its label by its position in poptarts. A poptart not in the list gives
	 * index -1, which is out of range for the label array.
	 */
	private String name(Object poptart) {
		return new String[] { "first", "second", "third" }[poptarts.indexOf(poptart)];
	}

	/** the active network as the device describes it */
	private static NetworkInfo network(int type, int subtype, String typeName, String subtypeName) {
		// newInstance takes no name arguments, so the type and subtype names are written by
		// reflection into NetworkInfo's private fields for helpers that read them.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
		return info;
	}

	/**
	 * Builds a Location with only provider, time and accuracy set, so LocationHelper's choice can
	 * rest only on those three values.
	 */
	private static Location fix(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	/**
	 * Runs every task queued on the main looper, including posted callbacks, before returning.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
