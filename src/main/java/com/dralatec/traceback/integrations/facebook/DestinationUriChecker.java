/*
 * Decides whether one reflected field of an ad object holds the destination link. A field matches
 * only when its declared type is exactly android.net.Uri and its current value's string form
 * begins with a prefix that decodePair rebuilds on every call from the static table and key.
 * FacebookNativeIntegration passes an instance to the agent's field search, so this test picks the
 * field whose value becomes the destination URL.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/* package */final class DestinationUriChecker implements ObjectFieldChecker {

    private FacebookNativeIntegration integration;

    /* package */ DestinationUriChecker(FacebookNativeIntegration facebook) {
        integration = facebook;
    }

    @Override
    public final boolean check(ObjectField objectField) {
        // Search for an object of Uri type and has destination string
        if (objectField.getField().getType().equals(Uri.class)) {
            Uri value = (Uri) objectField.getValue();
            // A null Uri counts as no match instead of throwing. startsWith compares content, so
            // interning the prefix does not change the result.
            return value != null && value.toString().startsWith(decodePair(7, "", (byte) 21).intern());
        }

        // A field declared with any other type is rejected, even if its runtime value is a Uri.
        return false;
    }

    // Decodes an obfuscated string two characters at a time using the key table
    private static String decodePair(int length, String str, byte key) {
        // A null input gives a null array.
        char[] inChars = str != null ? str.toCharArray() : null;
        char[] outChars = new char[length];
        // For an odd length the last character is decoded alone by subtracting the key. The length
        // is then reduced so the loop only sees whole pairs. For example, length 7 decodes index 6
        // here and the loop handles indexes 0 to 5 as three pairs.
        if (length % 2 != 0) {
            length--;
            outChars[length] = (char) (inChars[length] - key);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char a2 = inChars[i];
                char b2 = inChars[i + 1];
                // A pair of equal characters is only shifted down by the key.
                if (a2 == b2) {
                    outChars[i] = (char) (a2 - key);
                    outChars[i + 1] = (char) (b2 - key);
                } else {
                    // Otherwise each character is split by IndexMath.divide and
                    // IndexMath.remainder against decodeKey into two coordinates, which are then
                    // combined to index decodeTable.
                    int a1 = IndexMath.divide(a2, decodeKey);
                    int a0 = IndexMath.remainder(a2, decodeKey);
                    int b1 = IndexMath.divide(b2, decodeKey);
                    int b0 = IndexMath.remainder(b2, decodeKey);
                    // When the second coordinates agree, both first coordinates go through
                    // wrapIndex before the lookup.
                    if (a0 == b0) {
                        int a1p = IndexMath.wrapIndex(a1, decodeKey);
                        int b1p = IndexMath.wrapIndex(b1, decodeKey);
                        int ao = IndexMath.linearIndex(a1p, a0, decodeKey);
                        int bo = IndexMath.linearIndex(b1p, b0, decodeKey);
                        outChars[i] = decodeTable[ao];
                        outChars[i + 1] = decodeTable[bo];
                    } else if (a1 == b1) {
                        int a0p = IndexMath.wrapIndex(a0, decodeKey);
                        int b0p = IndexMath.wrapIndex(b0, decodeKey);
                        int ao2 = IndexMath.linearIndex(a1, a0p, decodeKey);
                        int bo2 = IndexMath.linearIndex(b1, b0p, decodeKey);
                        outChars[i] = decodeTable[ao2];
                        outChars[i + 1] = decodeTable[bo2];
                    } else {
                        // In the remaining case the coordinates are crossed: each output takes its
                        // first coordinate from its own character and its second from the other
                        // one.
                        int ao3 = IndexMath.linearIndex(a1, b0, decodeKey);
                        int bo3 = IndexMath.linearIndex(b1, a0, decodeKey);
                        outChars[i] = decodeTable[ao3];
                        outChars[i + 1] = decodeTable[bo3];
                    }
                }
            }
        }
        return new String(outChars);
    }

    private static char[] decodeTable = {};
    private static char decodeKey = 3;
}
