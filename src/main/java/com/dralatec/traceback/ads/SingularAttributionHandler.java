/*
 * Receives Singular's attribution JSON, turns it into a string map and hands delivery to the main
 * thread through AttributionMapRunnable, which calls the callback and marks the tracker handled.
 * Failures in conversion or scheduling are logged rather than propagated.
 */
package com.dralatec.traceback.ads;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class SingularAttributionHandler
implements AttributionDataHandler {
    private static long cipherSeed;
    private AttributionCallback callback;
    private SingularAttributionTracker tracker;

    SingularAttributionHandler(SingularAttributionTracker attributionTracker, AttributionCallback attributionCallback) {
        this.tracker = attributionTracker;
        this.callback = attributionCallback;
    }

    @Override
    public void handle(JSONObject attributionJSON) {
        try {
            // The map is built before scheduling, so a failure while converting is caught below
            // and nothing is posted.
            MainThread2.runOnMainThread(new AttributionMapRunnable(this.tracker, this.callback, JsonSanitizer.toStringMap(attributionJSON)));
        }
        catch (Throwable throwable) {
            ErrorLogger.logError(decodeXor("").intern(), decodeXor("").intern(), throwable, false);
        }
    }

    // The first character is the key; every following character is XORed with its position times that key and the seed.
    private static String decodeXor(String encoded) {
        // Needs a non-null, non-empty input since chars[0] is read unchecked; only the low 16 bits
        // of the long mix reach each char.
        char[] chars = null;
        if (encoded != null) {
            chars = encoded.toCharArray();
        }
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        int i = 1;
        while (i < chars.length) {
            decoded[i - 1] = (char)(chars[i] ^ i * key ^ cipherSeed);
            ++i;
        }
        return new String(decoded);
    }

    static {
        cipherSeed = -2772684256054444864L;
    }
}
