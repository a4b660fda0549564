/*
 * Runs the same Blowfish Feistel network, with the round count and the S-boxes given by the
 * caller. The result is written into out as {left, right}. For decryption pArray is reversed in
 * place and then restored, and it needs rounds + 2 entries.
 */
package com.dralatec.traceback.integrations.facebook;

public final class BlowfishRounds {
    public static void cryptBlock(int left, int right, boolean encrypt, int rounds, int[] pArray, int[][] sBoxes, int[] out) {
        if (!encrypt) {
            reverseKeyArray(pArray);
        }
        for (int round = 0; round < rounds; round++) {
            int mixed = pArray[round] ^ left;
            // Java groups this as (((S0 + S1) ^ S2) + S3) ^ right, because + binds tighter than ^.
            left = (sBoxes[0][mixed >>> 24] + sBoxes[1][(mixed >>> 16) & 255] ^ sBoxes[2][(mixed >>> 8) & 255]) + sBoxes[3][mixed & 255] ^ right;
            right = mixed;
        }
        // With 16 rounds and an 18-entry array these are entries 16 and 17.
        int outRight = pArray[pArray.length - 2] ^ left;
        int outLeft = pArray[pArray.length - 1] ^ right;
        if (!encrypt) {
            reverseKeyArray(pArray);
        }
        out[0] = outLeft;
        out[1] = outRight;
    }

    private static void reverseKeyArray(int[] keys) {
        for (int index = 0; index < keys.length / 2; index++) {
            int swap = keys[index];
            keys[index] = keys[(keys.length - index) - 1];
            keys[(keys.length - index) - 1] = swap;
        }
    }
}
