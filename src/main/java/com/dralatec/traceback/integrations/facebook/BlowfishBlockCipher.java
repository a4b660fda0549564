/*
 * Runs one Blowfish block encryption or decryption over a 64-bit block held as four 16-bit chars.
 * It uses the caller's P-array and the S-boxes in BlowfishTables.INSTANCE. The block is
 * overwritten with the result, which is also returned as two ints. For decryption the P-array is
 * reversed in place and restored at the end, so it is changed during the call.
 */
package com.dralatec.traceback.integrations.facebook;

public final class BlowfishBlockCipher {
    public static int[] cryptBlock(char[] block, int[] pArray, boolean encrypt) {
        // Packing puts block[0] in the high half, so {0x0001, 0x0002} gives 0x00010002.
        int left = (block[0] << 16) + block[1];
        int right = (block[2] << 16) + block[3];
        if (!encrypt) {
            reverseKeyArray(pArray);
        }
        // Sixteen Feistel rounds use pArray[0..15], and the halves swap each round.
        for (int round = 0; round < 16; round++) {
            int mixed = left ^ pArray[round];
            left = right ^ feistelRound(mixed);
            right = mixed;
        }
        // Whitening with entries 16 and 17 also undoes the swap from the last round.
        int outRight = pArray[16] ^ left;
        int outLeft = right ^ pArray[17];
        int[] result = new int[]{outLeft, outRight};
        block[0] = (char) (outLeft >>> 16);
        block[1] = (char) outLeft;
        block[2] = (char) (outRight >>> 16);
        block[3] = (char) outRight;
        if (!encrypt) {
            reverseKeyArray(pArray);
        }
        return result;
    }

    private static void reverseKeyArray(int[] keys) {
        for (int index = 0; index < keys.length / 2; index++) {
            int swap = keys[index];
            keys[index] = keys[(keys.length - index) - 1];
            keys[(keys.length - index) - 1] = swap;
        }
    }

    /**
     * The F function computes ((S0[a] + S1[b]) ^ S2[c]) + S3[d], where a is the top byte of value;
     * the additions wrap modulo 2^32.
     */
    private static int feistelRound(int value) {
        BlowfishTables tables = BlowfishTables.INSTANCE;
        int thirdBox = tables.sBoxes[2][(value >>> 8) & 255];
        int firstBox = tables.sBoxes[0][value >>> 24];
        return tables.sBoxes[3][value & 255] + ((firstBox + tables.sBoxes[1][(value >>> 16) & 255]) ^ thirdBox);
    }
}
