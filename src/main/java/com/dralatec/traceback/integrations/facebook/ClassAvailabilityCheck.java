/*
 * Reports whether the Facebook Audience Network `NativeAdListener` class can be loaded at runtime.
 * `create` picks one of two probes: `DirectClassProbe` refers to the class as a literal, and
 * `ReflectiveClassProbe` looks a class up by a decoded name through `Class.forName`. `isAvailable`
 * runs the chosen probe's `loadClass`, logs a decoded debug message and turns any `Throwable` into
 * false. The static `guardCounter` and `guardState` fields are rewritten by most methods as sums
 * mod 128; their parity picks branches but never feeds a returned value.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;

/**
 * Subclasses supply only `loadClass`; the try/catch and logging around it live once in
 * `isAvailable`.
 */
abstract class ClassAvailabilityCheck {
    private static int guardCounter = 0;
    private static int guardState = 1;
    /**
     * Subtracted from every character in the five-argument `decodeString`, after that call's shift
     * is added.
     */
    private static int keyOffset = 58;

    /**
     * Resolves the class through a class literal, so if the SDK is absent the failure is an
     * `Error` raised when `loadClass` runs, which `isAvailable` still catches because it catches
     * `Throwable`.
     */
    static final class DirectClassProbe extends ClassAvailabilityCheck {
        private DirectClassProbe() {
        }

        @Override
        final Class loadClass() {
            return NativeAdListener.class;
        }
    }

    /**
     * Resolves the class by name, so an absent class shows up as a `ClassNotFoundException` from
     * `Class.forName`, not as a linkage error.
     */
    static final class ReflectiveClassProbe extends ClassAvailabilityCheck {
        private static int guardCounter = 0;
        private static int guardState = 1;
        /**
         * Lookup grid read by `decodeString` for pairs of unequal codes, indexed through `padChar`
         * as the grid width.
         */
        private static char[] charTable = new char[]{};
        private static char padChar = 5;

        private ReflectiveClassProbe() {
        }

        @Override
        final Class loadClass() throws ClassNotFoundException {
            int nextCounter = guardState + 31;
            guardCounter = nextCounter % 128;
            if (nextCounter % 2 != 0) {
            }
            // The name has 33 characters, so `decodeString` handles the last one alone and decodes
            // the other 32 as 16 pairs; `intern` returns the canonical `String` instance.
            Class result = Class.forName(decodeString(33, (byte) 50, "").intern());
            int nextCounter2 = guardState + 35;
            guardCounter = nextCounter2 % 128;
            if (nextCounter2 % 2 != 0) {
                ((ReflectiveClassProbe) null).superHashCode();
            }
            return result;
        }

        /**
         * Decodes `text` two characters at a time. An odd trailing character and every pair of
         * equal codes are only shifted down by `key`; for example, with key 50 the pair 100,100
         * becomes 50,50. Each code of an unequal pair is split by the `IndexMath` divide and
         * remainder helpers against `modulus`, and the new characters are read from `lut` by one
         * of three grid rules.
         */
        private static String decodeString(int length, byte key, String text) {
            char[] input;
            if (text != null) {
                int nextCounter = guardCounter + 47;
                guardState = nextCounter % 128;
                if (nextCounter % 2 == 0) {
                }
                input = text.toCharArray();
            } else {
                input = null;
            }
            char[] lut = charTable;
            char modulus = padChar;
            char[] decoded = new char[length];
            // Peels off the odd last character so that the loop below sees whole pairs only; for
            // length 33, index 32 is shifted here and the loop covers indices 0 to 31.
            if (length % 2 != 0) {
                length--;
                decoded[length] = (char) (input[length] - key);
            }
            if (length > 1) {
                for (int i2 = 0; i2 < length; i2 += 2) {
                    char code1 = input[i2];
                    char code2 = input[i2 + 1];
                    if (code1 == code2) {
                        int nextCounter2 = guardState + 61;
                        guardCounter = nextCounter2 % 128;
                        if (nextCounter2 % 2 != 0) {
                        }
                        decoded[i2] = (char) (code1 - key);
                        decoded[i2 + 1] = (char) (code2 - key);
                        int nextCounter3 = guardState + 93;
                        guardCounter = nextCounter3 % 128;
                        if (nextCounter3 % 2 != 0) {
                        }
                    } else {
                        int row1 = IndexMath.divide(code1, modulus);
                        int col1 = IndexMath.remainder(code1, modulus);
                        int row2 = IndexMath.divide(code2, modulus);
                        int col2 = IndexMath.remainder(code2, modulus);
                        // Same column: both row values are passed through `wrapIndex` and the
                        // column is kept.
                        if (col1 == col2) {
                            int wrappedRow1 = IndexMath.wrapIndex(row1, modulus);
                            int wrappedRow2 = IndexMath.wrapIndex(row2, modulus);
                            int index1 = IndexMath.linearIndex(wrappedRow1, col1, modulus);
                            int index2 = IndexMath.linearIndex(wrappedRow2, col2, modulus);
                            decoded[i2] = lut[index1];
                            decoded[i2 + 1] = lut[index2];
                        } else if (row1 != row2) {
                            int index1 = IndexMath.linearIndex(row1, col2, modulus);
                            int index2 = IndexMath.linearIndex(row2, col1, modulus);
                            decoded[i2] = lut[index1];
                            decoded[i2 + 1] = lut[index2];
                        } else {
                            int wrappedCol1 = IndexMath.wrapIndex(col1, modulus);
                            int wrappedCol2 = IndexMath.wrapIndex(col2, modulus);
                            int index1 = IndexMath.linearIndex(row1, wrappedCol1, modulus);
                            int index2 = IndexMath.linearIndex(row2, wrappedCol2, modulus);
                            decoded[i2] = lut[index1];
                            decoded[i2 + 1] = lut[index2];
                        }
                    }
                }
            }
            return new String(decoded);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Returns the target class or throws; `isAvailable` needs nothing else from it.
     */
    abstract Class loadClass() throws ClassNotFoundException;

    /**
     * True gives the literal-based probe and false gives the name-based probe; callers then call
     * `isAvailable` on the result.
     */
    static ClassAvailabilityCheck create(boolean useDirect) {
        int nextCounter = guardCounter + 111;
        guardState = nextCounter % 128;
        if (nextCounter % 2 == 0) {
        }
        if (useDirect) {
            ClassAvailabilityCheck classAvailabilityCheck = new DirectClassProbe();
            int nextState = guardCounter + 27;
            guardState = nextState % 128;
            if (nextState % 2 != 0) {
                return classAvailabilityCheck;
            }
            Object[] objArr = null;
            int length = objArr.length;
            return classAvailabilityCheck;
        }
        return new ReflectiveClassProbe();
    }

    /**
     * Returns true only when `loadClass` finishes without throwing. Both outcomes log under the
     * same decoded tag, with a success message of 35 characters and a failure message of 40.
     */
    final boolean isAvailable() {
        int nextCounter = guardCounter + 39;
        guardState = nextCounter % 128;
        if (nextCounter % 2 == 0) {
        }
        try {
            loadClass();
            LogUtils.LogDebug(decodeString(153, 33, "", 19, true).intern(), decodeString(153, 35, "", 30, true).intern());
            int nextCounter2 = guardCounter + 91;
            guardState = nextCounter2 % 128;
            if (nextCounter2 % 2 == 0) {
            }
            return true;
        } catch (Throwable th) {
            LogUtils.LogDebug(decodeString(153, 33, "", 19, true).intern(), decodeString(153, 40, "", 32, false).intern());
            return false;
        }
    }

    /**
     * Shifts each character by `shift` minus `keyOffset`, then rotates the array left by `rotate`
     * positions, then optionally reverses it. With shift 153 and `keyOffset` 58, each input code
     * rises by 95.
     */
    private static String decodeString(int shift, int length, String text, int rotate, boolean reverse) {
        char[] input;
        if (text != null) {
            input = text.toCharArray();
        } else {
            input = null;
        }
        char[] decoded = new char[length];
        int nextCounter2 = guardCounter + 27;
        guardState = nextCounter2 % 128;
        if (nextCounter2 % 2 == 0) {
        }
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (input[i] + shift);
            decoded[i] = (char) (decoded[i] - keyOffset);
        }
        // For length 33 and rotate 19, `temp[0..18]` moves to positions 14 to 32 and
        // `temp[19..32]` moves to positions 0 to 13, which is a left rotation by 19.
        if (rotate > 0) {
            int nextState = guardState + 83;
            guardCounter = nextState % 128;
            if (nextState % 2 != 0) {
            }
            char[] temp = new char[length];
            System.arraycopy(decoded, 0, temp, 0, length);
            System.arraycopy(temp, 0, decoded, length - rotate, rotate);
            System.arraycopy(temp, rotate, decoded, 0, length - rotate);
        }
        if (reverse) {
            int i2 = 0;
            char[] reversed = new char[length];
            while (true) {
                if (i2 >= length) {
                    break;
                }
                int nextCounter3 = guardState + 123;
                guardCounter = nextCounter3 % 128;
                if (nextCounter3 % 2 != 0) {
                    reversed[i2] = decoded[length << i2 << 1];
                    i2 += 74;
                    continue;
                }
                // Mirror copy: position i takes the character from `length - 1 - i`.
                reversed[i2] = decoded[length - i2 - 1];
                i2++;
            }
            decoded = reversed;
        }
        return new String(decoded);
    }
}
