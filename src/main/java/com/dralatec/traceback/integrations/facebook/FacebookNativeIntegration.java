/*
 * Base for native-ad integrations. It wraps an app's AdListener in TrackingAdListener, which
 * forwards every callback and also queues tracking work through onCallbackReceived for clicks and
 * impressions. On an impression, sendDisplayEvent merges the result of buildAdJson into the ad's
 * JSON and sends a display event. buildAdJson also stores that JSON in pendingEvents under the
 * ad's hash. A later click copies the stored entry into the click event by the same hash, so
 * clicks carry destination fields only after a display was recorded for that instance.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A base class for Facebook integrations on native ads.
 */
/* package */abstract class FacebookNativeIntegration extends AdEventDecorator {

    /* package */ FacebookNativeIntegration(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Subclasses decide through isTrackable which ads get display events.
     */
    abstract class TrackingAdListener implements AdListener {

        /* package */ AdListener listener;
        /* package */ WeakReference<Ad> lastAd;

        /* package */ TrackingAdListener(AdListener listener) {
            this.listener = listener;
        }

        /**
         * Errors and loads are forwarded unchanged and tracked nowhere.
         */
        @Override
        public void onError(Ad ad, AdError adError) {
            if (listener != null) {
                listener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            // The tracking work is queued before the callback is forwarded to the wrapped
            // listener.
            FacebookNativeIntegration.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    FacebookNativeIntegration decorator = getIntegration();

                    // Prepare addition ad json initially created for display method (if exists)
                    JSONObject adJson = decorator.createAdJson(ad);
                    // The hash key is the hex form of ad.hashCode(), so it finds the entry that
                    // buildAdJson stored for the same instance.
                    decorator.getAgent().copyJSONEntries(adJson, decorator.pendingEvents.get(adJson.optString(EVENT_KEY_AD_HASH)));

                    decorator.sendEvent(EVENT_AD_CLICKED, decorator.addAdEventFields(adJson, Advertising.AdType.NATIVE, ad.getPlacementId()));
                }
            }, true);
            // Propagate callback
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Repeated impressions of the same instance are filtered inside
            // ImpressionTrackingRunnable.
            FacebookNativeIntegration.this.onCallbackReceived(new ImpressionTrackingRunnable(this, ad));

            if (listener != null) {
                listener.onLoggingImpression(ad);
            }
        }

        public abstract boolean isTrackable(Ad ad);

        /* package */ final FacebookNativeIntegration getIntegration() {
            return FacebookNativeIntegration.this;
        }
    }

    /* package */ void sendDisplayEvent(Ad ad) {
        JSONObject adJson = createAdJson(ad);
        getAgent().copyJSONEntries(adJson, buildAdJson(ad));

        sendEvent(EVENT_AD_DISPLAYED, addAdEventFields(adJson, Advertising.AdType.NATIVE, ad.getPlacementId()));
    }

    private JSONObject buildAdJson(Ad ad) {
        JSONObject adJson = createAdJson(ad);

        // Any earlier entry for this hash is dropped first. It is stored again only when a URL is
        // found, so a failed lookup leaves no stale data for later clicks.
        pendingEvents.remove(adJson.optString(EVENT_KEY_AD_HASH));
        String storeUrl = resolveDestinationUrl(ad);
        if (storeUrl == null) {
            return null;
        }
        try {
            adJson.put(EVENT_KEY_DESTINATION_URL, storeUrl);
            // Only URLs with this prefix get a final URL, read from a query parameter and
            // URL-decoded.
            if (storeUrl.startsWith(decodeString('\0', 0, 17).intern())) {
                adJson.put(EVENT_KEY_FINAL_URL, URLDecoder.decode(getAgent().getQueryParameter(storeUrl, decodeString('\0', 17, 4).intern()),
                        decodeString('\u3435', 21, 5).intern()));
            }
        } catch (Exception e) {
            // After an error here the JSON is still stored and returned with whatever fields were
            // already put.
            getAgent().sendErrorForIntegration(decodeString('\0', 26, 33).intern(), decodeString('\0', 59, 28).intern(), decodeString('\uc251', 87, 8).intern(), e);
        }
        pendingEvents.put(adJson.optString(EVENT_KEY_AD_HASH), adJson);

        return adJson;
    }

    private String resolveDestinationUrl(Ad ad) {
        if (ad != null) {
            try {
                // The search gets its fields from getFields(o, true), its candidate names from
                // getRequiredFieldNames and its match test from DestinationUriChecker.
                ObjectField destURIField = getAgent().getObjectField(ad, new DestinationUriChecker(this), new FieldGetter() {
                    @Override
                    public final Field[] get(Object o) {
                        return getAgent().getFields(o, true);}}, getRequiredFieldNames(), 3);
                if (destURIField != null) {
                    // The cast holds because the checker accepts only Uri-typed fields with a
                    // non-null value.
                    return ((Uri)destURIField.getValue()).toString();
                }
            } catch (Exception e) {
                // Failures are reported to the agent and the method falls through to null.
                getAgent().sendErrorForIntegration(decodeString('\0', 26, 33).intern(), decodeString('\0', 95, 19).intern(), decodeString('\uc251', 87, 8).intern(), e);
            }
        }

        return null;
    }

    /* package */ static List<String> getRequiredFieldNames() {
        // Returns a fixed-size list with one name.
        return Arrays.asList(decodeString('\0', 147, 17).intern());
    }

    private JSONObject createAdJson(Ad ad) {
        JSONObject adInfo = new JSONObject();

        try {
            // A hashCode of 255 becomes "ff". This value links display and click events.
            adInfo.put(EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            adInfo.put(decodeString('\u1cf8', 114, 4).intern(), ad.getClass().getSimpleName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 26, 33).intern(), decodeString('\0', 118, 29).intern(), decodeString('\uc251', 87, 8).intern(), e);
        }

        return adInfo;
    }

    // Decodes an obfuscated string from the table by xor with the seed and key
    private static String decodeString(char key, int pos, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // i * seed is computed as a long and the cast keeps only its low 16 bits. A key of
            // '\0' adds nothing to the XOR.
            chars[i] = (char) (decodeTable2[pos + i] ^ i * seed ^ key);
        }
        return new String(chars);
    }

    private static long seed = 5721262140850403357L;
    private static char[] decodeTable2 = {};
}
