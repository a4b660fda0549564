/*
 * Gives two boolean flags read from the JSON data of an EventData session set from a RemoteConfig.
 * Each getter uses optBoolean with a fallback of true, so a missing or non-boolean entry means
 * enabled. The entry names come from decodeString, which copies a slice of a static char table and
 * then applies, in order, bit unpacking, rotation, optional reversal and subtraction.
 */
package com.dralatec.traceback.ads;

import java.io.UnsupportedEncodingException;

public final class FlagConfig extends EventData {

    private final boolean trackingEnabled;
    private final boolean cachingEnabled;

    public FlagConfig(final RemoteConfig config) {
        this.trackingEnabled = true;
        this.cachingEnabled = true;
        this.setSession(config);
    }

    public boolean isTrackingEnabled() throws UnsupportedEncodingException {
        return this.getData().optBoolean(decodeString(false, "", new int[]{}).intern(), true);
    }

    public boolean isCachingEnabled() throws UnsupportedEncodingException {
        return this.getData().optBoolean(decodeString(true, "", new int[]{}).intern(), true);
    }

    // Decodes an obfuscated string: the parameters give start, length, subtracted amount and rotation.
    private static String decodeString(final boolean reverse, final String keyString, final int[] indices) throws UnsupportedEncodingException {
        // Each key byte equal to 1 sets the low bit of the matching shifted character.
        final byte[] key_data_bytes = keyString != null ? keyString.getBytes("") : null;
        // The indices hold, in order, the start, length, amount to subtract and rotation.
        int start = indices[0];
        int result_length = indices[1];
        int subtract_amount = indices[2];
        int skip_amount = indices[3];

        char[] result_data = new char[result_length];
        System.arraycopy(chars, start, result_data, 0, result_length);
        if (key_data_bytes != null){
            char [] small_result_data = new char[result_length];
            char c2 = 0;
            // Each output is (input<<1 | bit) minus the previous output. Inputs 5 and 7 with bits
            // 0 and 1 give 10-0=10, then 15-10=5.
            for (int i = 0; i < result_length; i++) {
                if (key_data_bytes[i] != 1) {
                    small_result_data[i] = (char) ((char) ((result_data[i] << 1)) - c2);
                } else {
                    small_result_data[i] = (char) ((char) ((result_data[i] << 1) + 1) - c2);
                }
                c2 = small_result_data[i];
            }
            result_data = small_result_data;
        }
        // Rotates left by skip_amount, so with a rotation of 2, "abcde" becomes "cdeab".
        if (skip_amount > 0 ) {
            char[] tmp_data = new char[result_length];
            System.arraycopy(result_data, 0, tmp_data, 0, result_length);
            System.arraycopy(tmp_data, 0, result_data, result_length - skip_amount, skip_amount);
            System.arraycopy(tmp_data, skip_amount, result_data, 0, result_length - skip_amount);
        }

        char[] result_string = result_data;
        // Reversal is applied after the rotation.
        if(reverse) {
            result_string = new char[result_length];
            for (int i = 0; i < result_length; i++) {
                result_string[i] = result_data[(result_length - i) - 1];
            }
        }

        // Subtraction comes last and takes the same amount from every character.
        if (subtract_amount > 0 ) {
            for (int i = 0; i < result_length; i++) {
                result_string[i] -= indices[2];
            }
        }
        return new String(result_string);

    }
    /**
     * Table that decodeString copies from, starting at indices[0].
     */
    private static char[] chars = {};

}
