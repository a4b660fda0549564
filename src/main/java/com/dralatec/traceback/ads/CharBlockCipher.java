package com.dralatec.traceback.ads;

/** A string decoder's helper; decodes nothing (the block is left as it is). */
final class CharBlockCipher {
    /**
     * Neither direction reads the keys, so callers get the block back as they passed it in.
     */
    static void transform(char[] block, int[] keys, boolean decrypt) {
    }
}
