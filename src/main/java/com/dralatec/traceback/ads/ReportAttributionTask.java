/*
 * Delivers one attribution map to the callback along with the AppsFlyer uid, then marks the owning
 * tracker as pending so its delayed fallback does nothing. The forwarding listener and
 * RetryAttributionTask both create it and run it on the main thread.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class ReportAttributionTask extends SafeRunnable {

    private Map map;
    private Context context;
    private AttributionCallback callback;

    private AttributionTracker owner;

    ReportAttributionTask(AttributionTracker owner, AttributionCallback callback,
                          Map map, Context context) {
        this.owner = owner;
        this.callback = callback;
        this.map = map;
        this.context = context;
    }

    @Override
    public final void safeRun() throws Exception {
        callback.onAttribution(
                decodeText("").intern(),
                map,
                AttributionTracker.getAppsFlyerUid(context));

        // Set after the callback returns, so if onAttribution throws the flag stays false.
        owner.pending = true;
    }

    private static long salt = -5325875899231283996L;

    /**
     * Shuffles the chars with CharShuffler using salt, treats the first four as a key, XORs each
     * later char with a key char and the low bits of (i - 4) * salt, and returns the chars after
     * the key.
     */
    private static String decodeText(String input) {
        char[] textChars = input != null ? input.toCharArray() : null;
        char[] shuffled = CharShuffler.shuffleChars(salt, textChars);

        // Start decoding after skipping the key length
        for (int i = 4; i < shuffled.length; i++) {
            // i % 4 cycles through the four key slots; for example i = 6 uses shuffled[2].
            int keyChar = shuffled[i % 4];
            int index = i - 4;
            shuffled[i] = (char) (shuffled[i] ^ keyChar ^ index * salt);
        }

        // Return the decoded string after skipping the key characters
        return new String(shuffled, 4, shuffled.length - 4);
    }
}
