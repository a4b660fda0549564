/*
 * Reports an Adjust attribution to a callback. checkAttribution creates this runnable once Adjust
 * returns a non-null attribution and posts it through MainThread2. safeRun turns the attribution's
 * fields into a string map with fieldsToMap and pairs it with the adid.
 */
package com.dralatec.traceback.ads;

import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.SafeRunnable;

final class AdjustAttributionFetcher$3 extends SafeRunnable {
    private static long decodeKey = 4853212738012384912L;
    private AdjustAttributionFetcher fetcher;
    private AttributionCallback callback;
    private AdjustAttribution attribution;

    AdjustAttributionFetcher$3(AdjustAttributionFetcher fetcher, AttributionCallback callback,
                               AdjustAttribution attribution) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.attribution = attribution;
    }

    @Override
    public final void safeRun() throws Exception {
        // The adid is fetched when the runnable runs, not when it was created, and it is null if
        // Adjust.getAdid throws.
        callback.onAttribution(decode("").intern(), AdjustAttributionFetcher.fieldsToMap(attribution), AdjustAttributionFetcher.fetchAdid());
    }

    // Decodes an obfuscated string literal; the first four chars are the key stream seed.
    private static String decode(String data) {
        char[] chars = CharShuffler.shuffleChars(decodeKey, data != null ? data.toCharArray() : null);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(chars, 4, chars.length - 4);
    }
}
