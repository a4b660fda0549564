package com.dralatec.traceback.ads;

/** A string decoder's helper; decodes nothing (the state is left as it is). */
final class KeyStream {
    /**
     * The seed, key and index are all left as they were.
     */
    static void advance(char[] seed, char[] key, int index) {
    }
}
