/*
 * Static integer helpers: a multiply-then-add step, truncating division, remainder, and the
 * wrap-around predecessor of an index in a ring.
 */
package com.dralatec.traceback.ads;

public final class MathUtils {

    public static int multiplyAdd(int previousValue, int value, int increment) {
        return previousValue * increment + value;
    }

    public static int divide(int dividend, int divisor) {
        // A zero divisor throws ArithmeticException, as does the remainder below.
        return dividend / divisor;
    }

    public static int remainder(int dividend, int divisor) {
        return dividend % divisor;
    }

    public static int previousIndex(int index, int size) {
        // Adding size first keeps the result non-negative: index 0, size 5 gives (0 - 1 + 5) % 5 =
        // 4.
        return (index - 1 + size) % size;
    }
    
}
