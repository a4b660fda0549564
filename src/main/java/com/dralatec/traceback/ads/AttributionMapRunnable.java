/*
 * Delivers an attribution result by calling the stored callback with the map it was built with,
 * then marks the shared tracker as handled so no retry repeats the delivery. The text passed to
 * the callback comes from a static table-driven routine. Its mode flags, table and offset are
 * fixed once in the static initializer.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class AttributionMapRunnable
extends SafeRunnable {
    private static char[] cipherTable;
    private static int cipherKey;
    private static boolean useDirectCipher;
    private static boolean useReverseCipher;
    /**
     * Set once by the constructor; the tracker is shared with the start and retry runnables, which
     * read its handled flag.
     */
    private AttributionCallback callback;
    private Map attributionMap;
    private SingularAttributionTracker tracker;

    AttributionMapRunnable(SingularAttributionTracker attributionTracker, AttributionCallback attributionCallback, Map map) {
        this.tracker = attributionTracker;
        this.callback = attributionCallback;
        this.attributionMap = map;
    }

    @Override
    public void safeRun() {
        this.callback.onAttribution(decodeText(127, null, null, "").intern(), this.attributionMap, null);
        // This runs after the callback, so if the callback throws, the tracker is not marked
        // handled.
        this.tracker.handled = true;
    }

    /**
     * Picks one of three modes from the static flags: direct walks the key bytes backwards and
     * reads the table at offset plus each byte, reverse walks the encoded chars backwards and
     * reads at char minus offset, and the fallback does the same with the int keys. Each table
     * entry read is then lowered by cipherKey. While useDirectCipher is true, only the direct mode
     * runs, so keystring must not be null.
     */
    private static String decodeText(int offset, String encoded, int[] keys, String keystring) {
        byte[] keyBytes;
        char[] textChars;
        try {
            keyBytes = null;
            if (keystring != null) {
                keyBytes = keystring.getBytes("ISO-8859-1");
            }
            textChars = null;
            if (encoded != null) {
                textChars = encoded.toCharArray();
            }
            char[] cipherChars = cipherTable;
            int char_offset = cipherKey;
            if (useDirectCipher) {
                int length = keyBytes.length;
                char[] decoded = new char[length];
                int i = 0;
                while (i < length) {
                    decoded[i] = (char)(cipherChars[offset + keyBytes[length - 1 - i]] - char_offset);
                    ++i;
                }
                return new String(decoded);
            }
            if (useReverseCipher) {
                int length = textChars.length;
                char[] decoded = new char[length];
                int i = 0;
                while (i < length) {
                    decoded[i] = (char)(cipherChars[textChars[length - 1 - i] - offset] - char_offset);
                    ++i;
                }
                return new String(decoded);
            }
            int length = keys.length;
            char[] decoded = new char[length];
            int i = 0;
            while (i < length) {
                decoded[i] = (char)(cipherChars[keys[length - 1 - i] - offset] - char_offset);
                ++i;
            }
            return new String(decoded);
        }
        catch (Throwable throwable) {
            // Any failure, including the checked UnsupportedEncodingException, is rethrown as it
            // is, without wrapping.
            throw AttributionMapRunnable.sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static {
        // With both flags true, the direct mode is always chosen.
        cipherTable = new char[]{'\u012d', '\u0121'};
        cipherKey = 186;
        useDirectCipher = true;
        useReverseCipher = true;
    }
}
