/*
 * Accepts a reflected field only when its declared type is `String`, its value is non-null and the
 * value starts with a prefix that `decodeString` decrypts. The prefix comes from
 * `BlowfishBlockCipher.cryptBlock` run in decrypt mode over 64-bit blocks, with a key copied from
 * `keyTable`. The static guard fields are parity counters that select branches.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class FacebookIntegration$9 implements ObjectFieldChecker {
    private static int guardCounter = 0;
    private static int guardState = 1;
    private static int[] keyTable = new int[]{};
    private FacebookAdIntegration integration;

    FacebookIntegration$9(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final boolean check(ObjectField field) {
        int nextCounter = guardCounter + 117;
        guardState = nextCounter % 128;
        if (nextCounter % 2 == 0) {
        }
        // The type test comes first so that the later `(String)` cast cannot fail on a non-string
        // value.
        if (!(field.getField().getType().equals(String.class))) {
            return false;
        }
        int nextState = guardCounter + 3;
        guardState = nextState % 128;
        if (nextState % 2 != 0) {
            if (field.getValue() == null) {
                return false;
            }
        } else {
            Object value = field.getValue();
            int i2 = 92 / 0;
            if (value == null) {
                return false;
            }
        }
        int nextCounter2 = guardCounter + 103;
        guardState = nextCounter2 % 128;
        if (nextCounter2 % 2 == 0) {
        }
        if (((String) field.getValue()).startsWith(decodeString(new int[]{}, 7).intern())) {
            int nextState2 = guardCounter + 59;
            guardState = nextState2 % 128;
            int nextState3 = guardCounter + 91;
            guardState = nextState3 % 128;
            if (nextState3 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each loop step consumes two ints as one 64-bit block of four 16-bit chars, high half first,
     * decrypts the block in place and copies it to `plain` at twice the int index. `length` then
     * trims the output: two ints give four chars, and length 2 keeps the first two.
     */
    private static String decodeString(int[] codes, int length) {
        int nextState = guardState + 107;
        guardCounter = nextState % 128;
        if (nextState % 2 != 0) {
        }
        char[] cipherBlock = new char[4];
        char[] plain = new char[(codes.length << 1)];
        // `cryptBlock` works on this copy, so `keyTable` keeps its contents for later calls.
        int[] key = (int[]) keyTable.clone();
        int i = 0;
        while (true) {
            if (i < codes.length) {
                int nextCounter = guardCounter + 65;
                guardState = nextCounter % 128;
                if (nextCounter % 2 == 0) {
                }
                // `>> 16` followed by the char cast takes the upper 16 bits, and the cast alone
                // takes the lower 16.
                cipherBlock[0] = (char) (codes[i] >> 16);
                cipherBlock[1] = (char) codes[i];
                cipherBlock[2] = (char) (codes[i + 1] >> 16);
                cipherBlock[3] = (char) codes[i + 1];
                BlowfishBlockCipher.cryptBlock(cipherBlock, key, false);
                plain[i << 1] = cipherBlock[0];
                plain[(i << 1) + 1] = cipherBlock[1];
                plain[(i << 1) + 2] = cipherBlock[2];
                plain[(i << 1) + 3] = cipherBlock[3];
                i += 2;
                int nextState2 = guardCounter + 67;
                guardState = nextState2 % 128;
                if (nextState2 % 2 == 0) {
                }
            } else {
                return new String(plain, 0, length);
            }
        }
    }
}
