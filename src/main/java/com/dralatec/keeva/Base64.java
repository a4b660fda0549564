package com.dralatec.keeva;

/** Base64 (RFC 4648, no line breaks). */
public final class Base64 {
    /**
     * NO_WRAP keeps the output on one line.
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
