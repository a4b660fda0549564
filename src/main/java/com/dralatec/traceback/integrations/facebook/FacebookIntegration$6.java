/*
 * Filters reflected fields for the Facebook integration: a field passes only if its declared type
 * is `String`, its value is non-null, and that value either contains one decoded string or starts
 * with one of two other decoded strings. `decodeString` builds each string from `keyBytes` as a
 * running sum. Its first character comes from `keyXor` plus `shift`, and each later character adds
 * a masked table byte to the previous one while the table is walked backwards. The static guard
 * fields only steer branch parity.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class FacebookIntegration$6 implements ObjectFieldChecker {
    private static int guardCounter = 0;
    private static int guardState = 1;
    private static int keyOffset = -948008015;
    private static int keyMask = 96;
    private static byte[] keyBytes = new byte[]{};
    private static int keyXor = 326672068;
    /**
     * Stored by the constructor but not read by `check`.
     */
    private FacebookAdIntegration integration;

    FacebookIntegration$6(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final boolean check(ObjectField field) {
        int nextCounter = guardCounter + 97;
        guardState = nextCounter % 128;
        if (nextCounter % 2 == 0) {
        }
        // Checking the declared type first makes the `(String)` casts below valid.
        if (!(field.getField().getType().equals(String.class))) {
            return false;
        }
        int nextCounter1 = guardState + 113;
        guardCounter = nextCounter1 % 128;
        if (nextCounter1 % 2 != 0) {
        }
        if (field.getValue() != null) {
            String strValue;
            int nextCounter2 = guardState + 35;
            guardCounter = nextCounter2 % 128;
            // Parity only picks which of two argument sets decodes the `contains` target; the sets
            // differ in index and step.
            if (nextCounter2 % 2 != 0) {
                strValue = (String) field.getValue();
                if (strValue.contains(decodeString(56, -326672008, (short) 85, 948008015, (byte) 0).intern())) {
                    return true;
                }
            } else {
                strValue = (String) field.getValue();
                if (strValue.contains(decodeString(-91, -326672008, (short) -99, 948008015, (byte) 0).intern())) {
                    return true;
                }
            }
            // Reached only when the `contains` test failed; either of the two prefixes is enough
            // to accept the field.
            if (!(strValue.startsWith(decodeString(-83, -326671966, (short) 33, 948008019, (byte) 0).intern()) || strValue.startsWith(decodeString(-79, -326671966, (short) 86, 948008031, (byte) 0).intern()))) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Output length is `index + keyMask`: index 56 gives 152 characters, index -91 gives 5 and
     * index -83 gives 13. `keyOffset + start` is the table base. With start 948008015 the base is
     * 0, so a 152-character string reads bytes 150 down to 0. With start 948008019 the base is 4,
     * so 13 characters read bytes 15 down to 4.
     */
    private static String decodeString(int index, int shift, short step, int start, byte mask) {
        int extra = 0;
        StringBuilder builder = new StringBuilder();
        int len = index + keyMask;
        // a length of -1 means the real length is read from the key table
        boolean fromTable = false;
        if (len == -1) {
            int nextState = guardState + 111;
            guardCounter = nextState % 128;
            if (nextState % 2 != 0) {
            }
            fromTable = true;
        }
        if (fromTable) {
            if (keyBytes == null) {
                len = (short) (((short[]) null)[keyOffset + start] + keyMask);
            } else {
                int nextState = guardState + 101;
                guardCounter = nextState % 128;
                byte lengthByte;
                if (nextState % 2 != 0) {
                    lengthByte = (byte) (keyBytes[start >>> keyOffset] % keyMask);
                } else {
                    lengthByte = (byte) (keyBytes[keyOffset + start] + keyMask);
                }
                int nextState2 = guardCounter + 103;
                guardState = nextState2 % 128;
                len = lengthByte;
            }
        }
        // A zero or negative length skips decoding and yields an empty string.
        if (len > 0) {
            int k = keyOffset + (start + len - 2);
            if (fromTable) {
                int nextState3 = guardState + 41;
                guardCounter = nextState3 % 128;
                if (nextState3 % 2 != 0) {
                }
                extra = 1;
            }
            int baseKey = extra + k;
            // The first character never touches the table; every later character depends on all
            // the characters before it.
            char value = (char) (keyXor + shift);
            builder.append(value);
            int count = 1;
            while (count < len) {
                int nextIndex;
                if (keyBytes == null) {
                    nextIndex = baseKey - 1;
                    value = (char) (((short) (((short[]) null)[baseKey] + step) ^ mask) + value);
                } else {
                    byte[] bArr = keyBytes;
                    nextIndex = baseKey - 1;
                    // The byte plus `step` is narrowed to a byte before the XOR with `mask`, and
                    // the result is added to the previous character; the table index then falls by
                    // one.
                    value = (char) (((byte) (bArr[baseKey] + step) ^ mask) + value);
                    int nextState4 = guardCounter + 113;
                    guardState = nextState4 % 128;
                    if (nextState4 % 2 == 0) {
                    }
                }
                builder.append(value);
                count++;
                baseKey = nextIndex;
            }
        }
        return builder.toString();
    }
}
