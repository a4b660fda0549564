package com.dralatec.traceback.ads;

/** A string decoder's helper; decodes nothing (the pair is left as it is). */
final class CharCipher {
    /**
     * Both methods leave the pair and all four keys as they were.
     */
    static void decrypt(char[] pair, char keyB, char keyA, char keyC, char keyD) {
    }

    static void transform(char[] pair, char keyB, char keyA, char keyC, char keyD) {
    }
}
