/*
 * Hooks into AppsFlyer conversion reporting and hands attribution data to an AttributionCallback.
 * dispatch posts StartAttributionTask to the main looper, which reads the current conversion
 * listener from the AppsFlyer instance by reflection and registers a ForwardingConversionListener
 * around it. Five seconds later RetryAttributionTask checks the shared flags and, if nothing has
 * been reported yet, builds a map from the stored referrer or saved JSON with the static parsers
 * here. Both paths end in ReportAttributionTask, and the registered, pending and retryCount fields
 * are the state these tasks share.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link com.dralatec.traceback.ads.AttributionTracker} captures AppsFlyer conversion data by
 * wrapping the conversion listener already set on {@link AppsFlyerLib} and forwarding every
 * result to it.
 * <p>
 * When no conversion data has been reported, the stored referrer or the data kept in
 * {@link android.content.SharedPreferences} is parsed instead.
 */
public final class AttributionTracker implements AttributionSource {

    /**
     * Inserts the AppsFlyer unique id into the provided JSON object.
     */
    public static void putAttributionUid(final Context context, final JSONObject jsonObject) {
        try {
            // The value may be null when getAppsFlyerUid failed, and JSONObject.put with a null
            // value removes the key instead of storing it.
            jsonObject.put(decodeString(3, '\0', 0).intern(), getAppsFlyerUid(context));
        } catch (JSONException th) {
            // A JSONException is logged rather than rethrown, so the caller keeps a JSON object
            // that lacks the uid entry.
            LogUtils.LogError(decodeString(25, '\u42bc', 3).intern(),
                    decodeString(27, '\u4abe', 28).intern(), th);
        }
    }

    /**
     * Safely attempts to get the AppsFlyer unique id.
     * <p>
     * Note: In case the lookup throws, we will return {@code null}.
     */
    static String getAppsFlyerUid(final Context context) {
        try {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable th) {
            // Catching Throwable means errors raised inside the library also land here; the
            // failure is logged and the method falls through to the null return.
            ErrorLogger.logErrorWithData(decodeString(25, '\u42bc', 3).intern(),
                    decodeString(27, '\u6510', 55).intern(),
                    decodeString(9, '\0', 82).intern(), th, null);
        }

        return null;
    }

    /**
     * Supplies the field reflector that StartAttributionTask uses to locate the listener field
     * inside the AppsFlyer instance.
     */
    ComponentHolder reflector = new ComponentHolder();

    /**
     * Wraps the current AppsFlyer conversion listener and schedules the fallback parsing.
     */
    @Override
    public void dispatch(final Context context, final AttributionCallback callback) {
        // Wrap the listener right away; the fallback runs after a delay.
        new Handler(Looper.getMainLooper()).post(new StartAttributionTask(this, context, callback));
        // The fallback is queued 5000 ms later on the same main looper, so by the time it runs
        // StartAttributionTask has had its turn and set registered if the wrap succeeded.
        new Handler(Looper.getMainLooper())
                .postDelayed(new RetryAttributionTask(this, context, callback), 5000L);
    }

    /**
     * Turns true once ReportAttributionTask has delivered a result; RetryAttributionTask skips its
     * fallback while it is true.
     */
    boolean pending = false;
    /**
     * Set by StartAttributionTask after the listener lookup succeeds; the fallback runs only when
     * this is true.
     */
    boolean registered = false;
    /**
     * Counts fallback attempts; RetryAttributionTask stops rescheduling itself once the count
     * reaches 20.
     */
    int retryCount = 0;

    /**
     * Stands in for the app's own AppsFlyer listener: install conversion data goes to the callback
     * first, then each of the four events is passed to the wrapped listener if one existed.
     */
    final class ForwardingConversionListener implements AppsFlyerConversionListener {

        private AttributionTracker outer = AttributionTracker.this;

        private Context context;
        private AppsFlyerConversionListener listener;
        private AttributionCallback callback;

        ForwardingConversionListener(final Context context,
                                     final AppsFlyerConversionListener listener,
                                     final AttributionCallback callback) {
            // The application context is held so this long-lived listener does not keep an
            // Activity alive.
            this.context = context.getApplicationContext();
            // May be null when AppsFlyer had no listener set, which is why each callback checks
            // before forwarding.
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        public void onInstallConversionDataLoaded(final Map<String, String> map) {
            try {
                // The report is moved to the main thread; a failure here is logged and does not
                // stop the data reaching the original listener below.
                MainThread2.runOnMainThread(new ReportAttributionTask(outer, callback,
                        map, context));
            } catch (Throwable e) {
                ErrorLogger.logError(
                        decryptString(8, "", false, 229, 25).intern(),
                        decryptString(13, "", false, 235, 38).intern(),
                        e,
                        false);
            }

            if (listener != null) {
                listener.onInstallConversionDataLoaded(map);
            }
        }

        @Override
        public void onInstallConversionFailure(final String failure) {
            if (listener != null) {
                listener.onInstallConversionFailure(failure);
            }
        }

        @Override
        public void onAppOpenAttribution(final Map<String, String> map) {
            if (listener != null) {
                listener.onAppOpenAttribution(map);
            }
        }

        @Override
        public void onAttributionFailure(String failure) {
            if (this.listener != null) {
                listener.onAttributionFailure(failure);
            }
        }
    }

    /**
     * Subtracted from each character in decryptString after the mask is added.
     */
    private static int seed = 136;

    /**
     * Reads the first length chars of data, so data must hold at least that many; each gets mask
     * added and seed subtracted, the array is rotated left by shift, then optionally reversed.
     */
    private static String decryptString(int shift, String data, boolean reverse, int mask, int length) {
        char[] source = data != null ? data.toCharArray() : null;
        char[] result = new char[length];

        // Step 1: Add mask and subtract seed from each character
        for (int i = 0; i < length; ++i) {
            result[i] = (char) (source[i] + mask);
            result[i] -= seed;
        }

        // Step2: Rotate the result with the specified shift
        if (shift > 0) {
            char[] newResult = new char[length];
            System.arraycopy(result, 0, newResult, 0, length);
            // Together with the next line this is a left rotation: with length 5 and shift 2,
            // abcde becomes cdeab; shift must not exceed length.
            System.arraycopy(newResult, 0, result, length - shift, shift);
            System.arraycopy(newResult, shift, result, 0, length - shift);
        }

        // Step3: Reverse the result back if needed
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; ++i) {
                reversed[i] = result[length - i - 1];
            }
            result = reversed;
        }

        return new String(result);
    }

    /**
     * Each output char is keyChars[offset + i] XORed with the low 16 bits of i * salt and with
     * key; a call site always reads the same slice, so repeated calls yield equal strings that
     * intern() then shares.
     */
    static String decodeString(int length, char key, int offset) {
        char[] value = new char[length];
        for (int i = 0; i < length; i++) {
            value[i] = (char) (keyChars[offset + i] ^ i * salt ^ key);
        }
        return new String(value);
    }

    private static char[] keyChars = {};

    private static long salt = 6968514220224850147L;

    /**
     * Attempts to parse referrer query params and convert them
     * into an attribution {@link java.util.Map<String, String>}.
     */
    static Map<String, String> parseReferrer(final Context context, final String raw) {
        // A LinkedHashMap keeps keys in the order they first appear in the referrer.
        Map<String, String> parsed = new LinkedHashMap<>();
        // raw is split on a one-char separator, and within each segment the text before a second
        // one-char marker becomes the key.
        String[] split = raw.split(decodeString(1, '\u901a', 127).intern());

        boolean defaultSource = false;
        for (String s : split) {
            String key = s;

            // A valuePos of 0 or -1 leaves the whole segment as the key with no value.
            int valuePos = s.indexOf(decodeString(1, '\ufcb8', 128).intern());
            if (valuePos > 0) {
                key = s.substring(0, valuePos);
            }

            // On the first sighting a key is checked against three names that are replaced by
            // others; the empty placeholder put below is then overwritten by the value.
            if (!parsed.containsKey(key)) {
                if (key.equals(decodeString(1, '\ue29f', 129).intern())) {
                    key = decodeString(8, '\ud72a', 130).intern();
                } else if (key.equals(decodeString(3, '\0', 138).intern())) {
                    key = decodeString(12, '\u29e5', 141).intern();
                } else if (key.equals(decodeString(6, '\u95a1', 153).intern())) {
                    key = decodeString(6, '\u8094', 159).intern();
                    defaultSource = true;
                }

                parsed.put(key, new String());
            }

            String value = null;
            // A marker at the very end of the segment gives a null value, and a later segment with
            // the same key overwrites the earlier value.
            if (valuePos > 0 && s.length() > valuePos + 1) {
                value = s.substring(valuePos + 1);
            }

            parsed.put(key, value);
        }

        try {
            // Fall back to the package install time when the date is missing.
            if (!parsed.containsKey(decodeString(12, '\ub881', 165).intern())) {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);

                long installTimestamp = packageInfo.firstInstallTime;
                DateFormat dateFormat = new SimpleDateFormat(decodeString(19, '\0', 177).intern());
                parsed.put(decodeString(12, '\ub881', 165).intern(),
                        dateFormat.format(new Date(installTimestamp)));
            }
        } catch (Exception ignored) {

        }

        // Adds a default value under another key when the referrer did not supply one.
        if (!parsed.containsKey(decodeString(9, '\ub11f', 196).intern())) {
            parsed.put(decodeString(9, '\ub11f', 196).intern(),
                    decodeString(11, '\u9177', 205).intern());
        }

        // When the third renamed key appeared, the entry under the second renamed key is dropped,
        // even if the referrer set it.
        if (defaultSource) {
            parsed.remove(decodeString(12, '\u29e5', 141).intern());
        }

        return parsed;
    }

    /**
     * Attempts to parse an attribution JSON as a map.
     */
    static Map<String, String> parseJsonMap(String json) {
        // Copies each top-level value as a string, skipping one excluded key; malformed JSON
        // returns null instead of a partial map.
        Map<String, String> lookupMap = new HashMap<>();
        try {
            JSONObject dataObject = new JSONObject(json);
            Iterator<String> keys = dataObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The list is rebuilt for each key and holds the single key left out of the
                // result.
                if (!Arrays.asList(new String[]{decodeString(8, '\0', 216).intern()}).contains(key)) {
                    lookupMap.put(key, dataObject.getString(key));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return lookupMap;
    }
}
