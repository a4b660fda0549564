/*
 * Polls the Adjust SDK for install attribution and hands the result to an AttributionCallback.
 * dispatch builds a retry runnable and posts a first check to the main looper. checkAttribution
 * then either posts AdjustAttributionFetcher$3 to report the result, or reposts the retry runnable
 * on mainHandler every 5000 ms while retryEnabled is true. The report joins the attribution's
 * string fields with the adid.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustAttributionFetcher implements AttributionSource {
    private static int decodeShift = 136;
    /**
     * Handler on the main looper used for delayed retries; checkAttribution sets it to null once
     * the attribution is found.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read under the class lock before each retry is scheduled; clearing it stops the polling
     * after the current check.
     */
    boolean retryEnabled = true;

    /**
     * Set by dispatch before the first check is posted; each retry reposts this same instance, so
     * dispatch must run before any check.
     */
    Runnable retryRunnable;

    // Reports the attribution once Adjust has it, otherwise retries after a delay.
    static void checkAttribution(AdjustAttributionFetcher fetcher, AttributionCallback callback) {
        try {
            // Any Throwable here or below is swallowed and no retry is scheduled, so the polling
            // ends.
            AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
            if (attribution != null) {
                if (attribution != null) {
                    MainThread2.runOnMainThread(new AdjustAttributionFetcher$3(fetcher, callback, attribution));
                }
                // Dropping both references ends the cycle, because this path never calls
                // postDelayed again.
                fetcher.mainHandler = null;
                fetcher.retryRunnable = null;
            } else {
                synchronized (AdjustAttributionFetcher.class) {
                    if (fetcher.retryEnabled) {
                        // Example: if the attribution is missing at the immediate check and at
                        // 5000 ms but present at 10000 ms, the third check reports it.
                        fetcher.mainHandler.postDelayed(fetcher.retryRunnable, 5000L);
                    }
                }
            }
        } catch (Throwable throwable) {
            // ignore
        }
    }

    /**
     * Reads every field declared directly on the object's class, not its superclasses, through
     * reflection. Null fields are skipped, and a field whose read or String cast throws is left
     * out. The map therefore holds only readable String values, keyed by field name.
     */
    static Map<String, String> fieldsToMap(Object object) {
        Map<String, String> map = new HashMap<String, String>();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.get(object) == null) {
                    continue;
                }
                map.put(field.getName(), (String) field.get(object));
            } catch (Exception e) {
                // ignore
            }
        }

        return map;
    }

    /**
     * Returns Adjust's adid, or logs the error and returns null when the call throws.
     */
    static String fetchAdid() {
        String adid;
        try {
            adid = Adjust.getAdid();
        } catch (Throwable t) {
            LogUtils.LogError(
                    decode(11, "", true, 229, 22).intern(),
                    decode(21, "", false, 232, 24).intern(), t);
            return null;
        }
        return adid;
    }

    @Override
    public final void dispatch(final Context context, final AttributionCallback
            callback) {
        // One runnable reused for every retry; it captures the callback so that each retry reports
        // to the callback given to dispatch.
        retryRunnable = new SafeRunnable() {
            @Override
            public final void safeRun() {
                AdjustAttributionFetcher.checkAttribution(AdjustAttributionFetcher.this, callback);
            }
        };

        (new Handler(Looper.getMainLooper())).post(new AdjustAttributionFetcher$4(this, callback));
    }

    // Decodes an obfuscated string literal: shifts each char, rotates and optionally reverses.
    private static String decode(int rotation, String data, boolean reverse, int base, int length) {
        // Each output char is the source char plus base minus decodeShift. The array is then
        // rotated left by rotation positions and, if reverse is set, reversed.
        char[] source = data != null ? data.toCharArray() : null;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (source[i] + base);
            chars[i] -= decodeShift;
        }
        // Example: rotation 2 on length 5 turns abcde into cdeab.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = chars[length - i - 1];
            }
        } else {
            result = chars;
        }
        return new String(result);
    }
}
