package com.dralatec.traceback.ads;

/** The tables of XteaCipher (a string decoder's helper): zeros. */
final class CipherTables {
    /**
     * There is one shared instance. The tables array is final, so only its entries could ever
     * change.
     */
    static final CipherTables INSTANCE = new CipherTables();
    final int[][] tables = new int[4][256];
}
