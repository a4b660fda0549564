/*
 * Drives two ad SDKs from an activity the way an app would, and prints each callback. run calls
 * chartboost and then facebook. Each loads an ad, lets the main looper run through settle, and
 * passes whatever activity the SDK started to tapAdAndClose. Work moves forward only inside
 * settle, so SDK callbacks and new screens appear only after it. appDelegate holds the app's own
 * Chartboost delegate, so delegateInPlace can tell by identity whether the delegate Chartboost
 * reports is still that object.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.robolectric.Robolectric;

/**
 * The app's part with the two ad SDKs (stand-ins), done under Robolectric as an app does it: a
 * Chartboost delegate and interstitial; a Facebook Audience Network interstitial and banner with
 * listeners. Each ad is loaded, shown, clicked (a tap on the ad) and closed (its close button; the
 * banner is destroyed), and every callback the app receives is printed. The SDK, once started, is to
 * wrap the delegate and listeners on the way: the delegate in place is printed after each step.
 */
final class AdSdkApp {
	/**
	 * The host activity. Every SDK call is given it, and settle reads the activities started from
	 * its application.
	 */
	private final Activity app;
	/**
	 * Kept as a field rather than a local so delegateInPlace can compare Chartboost.getDelegate()
	 * against it by reference after each step.
	 */
	private ChartboostDelegate appDelegate;

	AdSdkApp(Activity app) {
		this.app = app;
	}

	void run() {
		chartboost();
		facebook();
	}

	private void chartboost() {
		final String location = "Level Complete";
		// Each override only prints the callback name with the location, plus the error for a load
		// failure. No state changes, so the printed order is the whole record.
		appDelegate = new ChartboostDelegate() {
			@Override public void didInitialize() { print("chartboost: didInitialize"); }
			@Override public void didCacheInterstitial(String l) { print("chartboost: didCacheInterstitial " + l); }
			@Override public void didFailToLoadInterstitial(String l, CBError.CBImpressionError e) { print("chartboost: didFailToLoadInterstitial " + l + " " + e); }
			@Override public void didDisplayInterstitial(String l) { print("chartboost: didDisplayInterstitial " + l); }
			@Override public void didClickInterstitial(String l) { print("chartboost: didClickInterstitial " + l); }
			@Override public void didDismissInterstitial(String l) { print("chartboost: didDismissInterstitial " + l); }
			@Override public void didCloseInterstitial(String l) { print("chartboost: didCloseInterstitial " + l); }
		};
		System.out.println("> Chartboost: setDelegate, startWithAppId, cacheInterstitial \"" + location + "\"");
		// The delegate is set before startWithAppId and cacheInterstitial, so it is already in
		// place when any start or cache work runs.
		Chartboost.setDelegate(appDelegate);
		Chartboost.startWithAppId(app, "example-app-id", "example-app-signature");
		Chartboost.cacheInterstitial(location);
		// This result is overwritten after showInterstitial; only the activity started by the show
		// reaches tapAdAndClose.
		Activity shown = settle();
		// Called after caching and again after showing, so the output shows whether the delegate
		// in place changes between the two steps.
		delegateInPlace();
		System.out.println("> Chartboost: showInterstitial \"" + location + "\"");
		Chartboost.showInterstitial(location);
		shown = settle();
		delegateInPlace();
		// shown is null when the show started no activity; tapAdAndClose then only prints that and
		// returns.
		tapAdAndClose(shown, "Chartboost");
	}

	private void delegateInPlace() {
		ChartboostDelegate d = Chartboost.getDelegate();
		// Reference equality, not equals, decides between "the app's own" and printing the class
		// of whatever object Chartboost now reports.
		print("chartboost: delegate in place: " + (d == appDelegate ? "the app's own (not wrapped)" : d.getClass().getName()));
	}

	/**
	 * Runs the interstitial first and the banner second, with settle after each step so listener
	 * calls print under the step that caused them.
	 */
	private void facebook() {
		System.out.println("> Facebook: InterstitialAd \"interstitial-placement\" with a listener, loadAd");
		final InterstitialAd interstitial = new InterstitialAd(app, "interstitial-placement");
		interstitial.setAdListener(new InterstitialAdListener() {
			public void onError(Ad ad, AdError e) { print("facebook: onError " + ad.getPlacementId() + " " + e.getErrorMessage()); }
			public void onAdLoaded(Ad ad) { print("facebook: onAdLoaded " + ad.getPlacementId()); }
			public void onAdClicked(Ad ad) { print("facebook: onAdClicked " + ad.getPlacementId()); }
			public void onLoggingImpression(Ad ad) { print("facebook: onLoggingImpression " + ad.getPlacementId()); }
			public void onInterstitialDisplayed(Ad ad) { print("facebook: onInterstitialDisplayed " + ad.getPlacementId()); }
			public void onInterstitialDismissed(Ad ad) { print("facebook: onInterstitialDismissed " + ad.getPlacementId()); }
		});
		// Listener calls from loading run only when settle idles the main looper, so loadAd is
		// followed by settle before show.
		interstitial.loadAd();
		settle();
		System.out.println("> Facebook: show the interstitial");
		// show() returns a boolean that is printed. The activity it starts, if any, is built by
		// the settle call on the next line and passed to tapAdAndClose.
		print("facebook: show returns " + interstitial.show());
		tapAdAndClose(settle(), "Facebook");

		System.out.println("> Facebook: AdView \"banner-placement\" with a listener in the app's layout, loadAd");
		AdView banner = new AdView(app, "banner-placement");
		banner.setAdListener(new AdListener() {
			public void onError(Ad ad, AdError e) { print("facebook: onError " + ad.getPlacementId() + " " + e.getErrorMessage()); }
			public void onAdLoaded(Ad ad) { print("facebook: onAdLoaded " + ad.getPlacementId()); }
			public void onAdClicked(Ad ad) { print("facebook: onAdClicked " + ad.getPlacementId()); }
			public void onLoggingImpression(Ad ad) { print("facebook: onLoggingImpression " + ad.getPlacementId()); }
		});
		((ViewGroup) app.getWindow().getDecorView()).addView(banner);
		// The banner was added to the decor view before loading, so it is part of the activity's
		// view tree when it loads and when it is tapped.
		banner.loadAd();
		settle();
		System.out.println("> Facebook: tap the banner, destroy it");
		// find walks only the banner's own subtree, so the click goes to the first WebView inside
		// the banner.
		UnityHostExample.find(banner, WebView.class).performClick();
		settle();
		// destroy comes before removeView. The settle afterwards lets any callbacks these post run
		// before run returns.
		banner.destroy();
		((ViewGroup) app.getWindow().getDecorView()).removeView(banner);
		settle();
	}

	/**
	 * Taps the first WebView in the ad activity's view tree as a click on the ad, then its first
	 * Button as the close button. settle runs after each tap so the resulting callbacks print
	 * between the two headings.
	 */
	private void tapAdAndClose(Activity shown, String sdk) {
		if (shown == null) {
			print(sdk.toLowerCase() + ": no ad activity was started");
			return;
		}
		System.out.println("> " + sdk + ": tap the ad in " + shown.getClass().getSimpleName());
		UnityHostExample.find(shown.getWindow().getDecorView(), WebView.class).performClick();
		settle();
		System.out.println("> " + sdk + ": tap its close button");
		UnityHostExample.find(shown.getWindow().getDecorView(), Button.class).performClick();
		settle();
	}

	/** Lets the main looper run and starts the activity the SDK asked for, if any; returns it. */
	private Activity settle() {
		// Idling first runs what the SDK posted, including any startActivity call, which
		// getNextStartedActivity then reports.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the application's queue of started intents is read, one intent per call. A second
		// activity started in the same step stays queued for the next settle.
		Intent next = shadowOf(app.getApplication()).getNextStartedActivity();
		if (next == null) return null;
		// Robolectric records a started intent without creating the activity. So it is built here
		// from the intent's component class and driven through setup, then the looper is idled
		// again so work posted during setup runs.
		Activity started = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Indents callback lines by two spaces so they sit under the "> " step headings, which are
	 * printed with System.out directly.
	 */
	private static void print(String line) {
		System.out.println("  " + line);
	}
}
