package com.dralatec.traceback.integrations.facebook;

/**
 * Index math helper utilities.
 */
public final class IndexMath {
    /**
     * Computes the quotient using division.
     *
     * @param numerator   Numerator
     * @param denominator Denominator
     * @return Quotient
     */
    public static int divide(final int numerator, final int denominator) {
        return numerator / denominator;
    }

    /**
     * Computes the remainder using division.
     *
     * @param numerator   Numerator
     * @param denominator Denominator
     * @return Remainder
     */
    public static int remainder(final int numerator, final int denominator) {
        return numerator % denominator;
    }

    /**
     * Linearizes index using an index width.
     *
     * @param index Index
     * @param subIndex Sub-index
     * @param width Width of the parent index
     * @return Linear sub index
     */
    public static int linearIndex(final int index, final int subIndex, final int width) {
        return index * width + subIndex;
    }

    /**
     * Wraps index around a size.
     *
     * @param index Index
     * @param base Size of the buffer being wrapped around
     * @return Wrapped index
     */
    public static int wrapIndex(final int index, final int base) {
        return (index + base - 1) % base;
    }
}
