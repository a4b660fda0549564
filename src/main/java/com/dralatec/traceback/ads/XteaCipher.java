/*
 * Transforms a 64-bit block, held as four 16-bit chars, through 16 rounds keyed by an 18-entry int
 * array. Each round mixes in four 256-entry tables from CipherTables. Decryption runs the same
 * rounds with the key array reversed in place, and the key is reversed back before returning. The
 * result is written into the block array and also returned as two ints.
 */
package com.dralatec.traceback.ads;

public final class XteaCipher {

    public static int[] xteaBlock(char[] block, int[] key, boolean encipher) {
        // Packs chars 0–1 and 2–3 into two 32-bit halves. For example, 0x0001 and 0x0002 give
        // 0x00010002.
        int v0 = (block[0] << 16) + block[1];
        int v1 = (block[2] << 16) + block[3];

        if (!encipher) {
            // The caller's key array is modified during the call, so it must not be read or shared
            // by another thread until the call returns.
            reverseArray(key);
        }

        int result = v0;
        int previousResult = v1;
        int q=0;
        // Each round XORs one half with key[q], passes it through tableLookup into the other half,
        // and swaps the two. The key needs at least 18 entries, because entries 16 and 17 are used
        // after the loop.
        while(q < 16) {
            int mixed = result ^ key[q];
            result = previousResult ^ tableLookup(mixed);
            previousResult = mixed;
            q++;
        }

        result = result ^ key[16];
        previousResult = previousResult ^ key[17];

        int hiWord = previousResult;
        int lowWord = result;

        // Writes the halves back swapped, which undoes the swap of the last round.
        block[0] = (char) (previousResult >>> 0x10);
        block[1] = (char) previousResult;
        block[2] = (char) (result >>> 0x10);
        block[3] = (char) result;

        if (!encipher) {
            reverseArray(key);
        }

        return new int[] { hiWord, lowWord };
    }

    // reverse array elements
    private static void reverseArray(int[] array) {
        // XOR swap of mirrored elements. The middle element of an odd-length array stays in place.
        for (int i = 0; i < (array.length/2); i++) { // poor man's swap
            array[i] ^= array[array.length-i-1];
            array[array.length-i-1] ^= array[i];
            array[i] ^= array[array.length-i-1];
        }
    }

    private static int tableLookup(int arg) {
        CipherTables tables = CipherTables.INSTANCE;
        // Splits arg into four bytes, most significant first, and indexes one table with each. It
        // combines them as ((t0 + t1) ^ t2) + t3, with int overflow wrapping around.
        return ((tables.tables[0][arg >>> 24] +
                tables.tables[1][arg >>> 16 & 0xff]) ^
                tables.tables[2][arg >>> 8 & 0xff]) +
                tables.tables[3][arg & 0xff];
    }
}
