package com.dralatec.traceback.integrations.facebook;

// The S-boxes of BlowfishBlockCipher, which serves only the string decoders; they hold zeros (the hidden data stays hidden).
final class BlowfishTables {
    /**
     * The single shared instance; its four boxes of 256 ints are mutable arrays.
     */
    static final BlowfishTables INSTANCE = new BlowfishTables();

    final int[][] sBoxes = new int[4][256];
}
