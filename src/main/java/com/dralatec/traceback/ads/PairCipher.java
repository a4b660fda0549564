package com.dralatec.traceback.ads;

/** A string decoder's helper; decodes nothing (the pair is left as it is). */
final class PairCipher {
    static void decrypt(char[] pair, char key1, char key2, char key3, char key4) {
    }
}
