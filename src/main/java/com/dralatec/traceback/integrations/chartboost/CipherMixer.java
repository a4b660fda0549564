package com.dralatec.traceback.integrations.chartboost;

/**
 * Mixes the first four characters of two arrays in place, starting at the
 * given index.
 */
public final class CipherMixer {

    public static void mixBlock(final char[] first, final char[] second, final int index) {

        char mixed = (char) (((first[index % 0x04] * 32718) + second[((index + 2) % 0x04)]) % 65535);
        second[(index + 3) % 4] = (char) (((first[(index + 3) % 4] * 32718) + second[((index + 2) % 0x04)]) / 65535);
        first[(index + 3) % 0x04] = mixed;
    }
}
