/*
 * Runs the Facebook integration's lookups against the ad SDK's classes under Robolectric. One test
 * walks from a banner's web view up to its AdView. The other uses FieldReflector to reach the
 * listener fields of AdView and InterstitialAd, and the static WeakHashMap that holds views
 * registered for a native ad. Each test builds its ads on one activity, created along with the
 * test instance.
 */
package com.dralatec.traceback.integrations.facebook;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.ads.ComponentHolder;
import com.dralatec.traceback.ads.FieldReflector;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Facebook integration's steps that run: finding the ad SDK's objects and listeners. */
@RunWith(RobolectricTestRunner.class)
public class FacebookIntegrationTest {
    /**
     * Created for each test instance, so each test gets a fresh activity that Robolectric has
     * taken through setup.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bannerWebViewLeadsToItsAdView() {
        AdView banner = new AdView(activity, "banner");
        activity.setContentView(banner);
        // The banner's first child is read as a WebView only after loadAd and after the main
        // looper has been drained, so the load's posted work has run.
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(banner, FacebookBannerIntegration.findAdViewAncestor((WebView) banner.getChildAt(0)));
        // A web view outside any hierarchy has no parent to walk, so no AdView is found.
        assertNull(FacebookBannerIntegration.findAdViewAncestor(new WebView(activity)));
        // a web view of the window outside any ad view: the walk ends at the window's root
        WebView outside = new WebView(activity);
        activity.addContentView(outside, new ViewGroup.LayoutParams(10, 10));
        assertNull(FacebookBannerIntegration.findAdViewAncestor(outside));
    }

    /** The lookups AgentImpl makes for the integration (listener injection, the native ads' view cache). */
    @Test
    public void sdkLookupsFindTheAdSdksListenersAndViewCache() throws Exception {
        FieldReflector reflector = new ComponentHolder().getFieldReflector();
        // Each listener is kept in a local variable so assertSame can check that the reflected
        // field holds this very object.
        AdListener bannerListener = new Listener();
        AdView banner = new AdView(activity, "banner");
        banner.setAdListener(bannerListener);
        InterstitialAdListener interstitialListener = new Listener();
        InterstitialAd interstitial = new InterstitialAd(activity, "interstitial");
        interstitial.setAdListener(interstitialListener);

        // getFirstFieldOfType(ad, listener type), as AdListenerInjector and startInterstitialListening call it
        assertSame(bannerListener, reflector.findFieldOfType(AdView.class, AdListener.class, 0, true, 0, 0, false, 0).get(banner));
        assertSame(interstitialListener,
                reflector.findFieldOfType(InterstitialAd.class, InterstitialAdListener.class, 0, true, 0, 0, false, 0).get(interstitial));

        // FacebookNativeAdHook.findCacheField: the first reference field's type, then its static WeakHashMap
        Field owner = reflector.findFieldOfType(NativeAdBase.class, Object.class, 0, false, 0, 0, false, 0);
        // Requiring the static modifier keeps only a class-level map. That is why it is read below
        // with a null receiver and no instance.
        Field cache = reflector.findFieldOfType(owner.getType(), WeakHashMap.class, 0, true, Modifier.STATIC, 0, false, 0);
        View view = new View(activity);
        // Registering the view for interaction is expected to put it into that static map as a
        // key, which the final assert checks through the reflected field.
        new NativeAdBase(activity, "native").registerViewForInteraction(view);
        assertTrue(((WeakHashMap<?, ?>) cache.get(null)).containsKey(view));
    }

    /**
     * One class serves both ads. It implements InterstitialAdListener and is also assigned to an
     * AdListener variable, which compiles only because InterstitialAdListener extends AdListener.
     * Its callbacks are empty because the tests compare only the listener's identity.
     */
    private static final class Listener implements InterstitialAdListener {
        public void onError(Ad ad, AdError adError) { }
        public void onAdLoaded(Ad ad) { }
        public void onAdClicked(Ad ad) { }
        public void onLoggingImpression(Ad ad) { }
        public void onInterstitialDisplayed(Ad ad) { }
        public void onInterstitialDismissed(Ad ad) { }
    }
}
