/*
 * Reads a stored string from private shared preferences, but only when a class named by a decoded
 * string can be loaded, and keeps the results in static fields. The class probe runs once per
 * process, while the preference read repeats until it yields a non-null name. decodeText builds
 * every class name, file name, key and marker from its numeric arguments.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

public final class MarketDetector {

    private static int shift = 155;
    private static String cachedName = null;
    /**
     * Null until the first call, then one of two decoded markers recording whether the class
     * loaded.
     */
    private static String classCheckResult = null;

    public static String getInstallerName(Context context) {
        if (cachedName != null) {
            return cachedName;
        }

        // resolved once, depending on whether the class can be loaded
        if (classCheckResult == null) {
            try {
                Class.forName( decodeText(251, 9, true, "", 25).intern() );
                classCheckResult = decodeText(267, 1, true, "", 4).intern();
            } catch (Throwable ex) {
                classCheckResult = decodeText(259, 3, false, "", 5).intern();
            }
        }

        // Any marker other than the success one leaves cachedName null, so null is returned.
        if (classCheckResult.equals( decodeText(267, 1, true, "", 4).intern() )) {
            cachedName = context.getSharedPreferences( decodeText(259, 8, true, "", 8).intern(), Context.MODE_PRIVATE).getString( decodeText(264, 4, false, "", 4).intern(), null);
        }

        return cachedName;
    }

    private static String decodeText(int offset, int rotate, boolean reverse, String text, int length) {
        char[] charArray;
        if (text != null) {
                  charArray = text.toCharArray();
              } else {
                charArray = null;
            }
        char[] rotatedShifted = new char[length];
        int i = 0;
        while (i < length) {
                  // Each output char is the input char plus offset minus shift, in 16-bit char
                  // arithmetic.
                  rotatedShifted[i] = (char) (charArray[i] + offset);
                  rotatedShifted[i] -= shift;
                  i++;
        }
        // Rotates left by rotate places: with length 4 and rotate 1, ABCD becomes BCDA; a rotate
        // above length makes arraycopy throw.
        if (rotate > 0) {
                  char[] shiftedText = new char[length];
                  System.arraycopy(rotatedShifted, 0, shiftedText, 0, length);
                  System.arraycopy(shiftedText, 0, rotatedShifted, length - rotate, rotate);
                  System.arraycopy(shiftedText, rotate, rotatedShifted, 0, length - rotate);
            }
        char[] reversed;
        if (reverse) {
                  reversed = new char[length];
                  i = 0;
                  while (i < length) {
                      reversed[i] = rotatedShifted[length - i - 1];
                      i++;
                  }
            } else {
                reversed = rotatedShifted;
            }
        return new String(reversed);
    }
}
