package com.dralatec.traceback.ads;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

/**
 * Delivers a Javascript result to the callback registered under its id
 */
final class JsResultTask extends SafeRunnable {

    private static char[] table = {};
    private static char mask = '\u0005';
    private JsInterface outer;
    private String key;
    private String result;

    JsResultTask(JsInterface outer, String uuid, String result) {
        this.outer = outer;
        this.key = uuid;
        this.result = result;
    }

    @Override
    public void safeRun() throws UnsupportedEncodingException {
        JsCallback cb = outer.bridge.callbacks.remove(key);
        if (cb != null) {
            if (result != null && result.startsWith(unscramble((byte) 51, 22, "").intern()
            )) {
                cb.onError(result.substring(unscramble((byte) 51, 22, "").intern().length()));
            } else {
                cb.onResult(result);
            }
        }
    }

    private static String unscramble(final byte shift, final int length, final String encoded) {
        final char[] toConvert = encoded.toCharArray();
        final char[] key = table;
        final char xorKey = mask;
        final char[] unscrambled = new char[length];
        final boolean isOdd = length % 2 != 0;
        final int limit;

        if (isOdd) {
            limit = length - 1;
            unscrambled[limit] = (char) (toConvert[limit] - shift);
        } else {
            limit = length;
        }

        if (limit > 1) {
            for (int i = 0; i < limit; i += 2) {
                final char ch1 = toConvert[i];
                final char ch2 = toConvert[i + 1];

                if (ch1 == ch2) {
                    //noinspection PointlessArithmeticExpression
                    unscrambled[i + 0] = (char) (ch1 - shift);
                    unscrambled[i + 1] = (char) (ch2 - shift);
                } else {
                    final int index1 = MathUtils.divide(ch1, xorKey);
                    final int num1 = MathUtils.remainder(ch1, xorKey);
                    final int index2 = MathUtils.divide(ch2, xorKey);
                    final int num2 = MathUtils.remainder(ch2, xorKey);

                    if (num1 == num2) {
                        final int newIndex1 = MathUtils.previousIndex(index1, xorKey);
                        final int newIndex2 = MathUtils.previousIndex(index2, xorKey);
                        final int newCode1 = MathUtils.multiplyAdd(newIndex1, num1, xorKey);
                        final int newCode2 = MathUtils.multiplyAdd(newIndex2, num2, xorKey);
                        unscrambled[i + 0] = key[newCode1];
                        unscrambled[i + 1] = key[newCode2];
                    } else {
                        if (index1 == index2) {
                            final int newNum1 = MathUtils.previousIndex(num1, xorKey);
                            final int newNum2 = MathUtils.previousIndex(num2, xorKey);
                            final int newCode1 = MathUtils.multiplyAdd(index1, newNum1, xorKey);
                            final int newCode2 = MathUtils.multiplyAdd(index2, newNum2, xorKey);
                            unscrambled[i + 0] = key[newCode1];
                            unscrambled[i + 1] = key[newCode2];
                        } else {
                            final int newCode1 = MathUtils.multiplyAdd(index1, num2, xorKey);
                            final int newCode2 = MathUtils.multiplyAdd(index2, num1, xorKey);
                            unscrambled[i + 0] = key[newCode1];
                            unscrambled[i + 1] = key[newCode2];
                        }
                    }
                }
            }
        }

        return new String(unscrambled);
    }
}
