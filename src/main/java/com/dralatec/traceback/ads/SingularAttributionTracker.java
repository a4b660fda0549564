/*
 * Drives attribution retrieval from Singular: dispatch posts a start runnable to the main looper,
 * and fetchAttribution reads a boolean field of Singular by reflection and, when it is true,
 * registers a handler for attribution data. The package-private fields are shared state read and
 * written by the start, retry and map runnables. A table-based routine builds the texts passed to
 * the error log.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import net.singular.sdk.Singular;

public final class SingularAttributionTracker
implements AttributionSource {

    private static char[] decodeTable;

    static {
        decodeTable = new char[]{};
    }

    /**
     * Set after a result has been delivered; later retries then do nothing.
     */
    boolean handled = false;
    /**
     * Set once the reflective read succeeds, even when the flag read is false.
     */
    boolean singularEnabled = false;
    /**
     * Raised by each retry; retries stop at 20.
     */
    int retryCount = 0;
    ComponentHolder fieldFinder = new ComponentHolder();

    @Override
    public final void dispatch(Context context, AttributionCallback attributionCallback) {
        new Handler(Looper.getMainLooper()).post(new AttributionStartRunnable(this, attributionCallback));
    }

    static void fetchAttribution(SingularAttributionTracker tracker, AttributionCallback callback) throws UnsupportedEncodingException {
        try {
            // Reads a boolean field of Singular by reflection; attribution data is only requested once it is true.
            Field field = tracker.fieldFinder.getFieldReflector().findFieldOfType(Singular.class, Boolean.TYPE, 0, true, 0, 0, false, 0);
            field.setAccessible(true);
            // For a static field the receiver argument of Field.get is ignored, so passing the
            // name does not change the value read.
            boolean attributionReady = (Boolean) field.get(field.getName());
            // Set before the flag check, so a queued retry may still run when no data was
            // requested this time.
            tracker.singularEnabled = true;
            if (!attributionReady) return;
            Singular.getAttributionData(new SingularAttributionHandler(tracker, callback));
        }
        catch (Throwable throwable) {
            // Every failure, from reflection or Singular, is logged and swallowed here, so callers
            // such as the retry runnable never see it.
            ErrorLogger.logErrorWithData(decodeString(false, "", new int[]{}).intern(), decodeString(false, "", new int[]{}).intern(), decodeString(false, "", new int[]{}).intern(), throwable, null);
        }
    }

    /**
     * Rebuilds a string from a slice of decodeTable described by array as start, length, shift and
     * rotation. When string is given, its bytes act as flags in a running-difference step done
     * first; then comes a left rotation, reverse flips the order, and the shift is subtracted
     * last.
     */
    static String decodeString(boolean reverse, String string, int[] array) throws UnsupportedEncodingException {
        byte[] bytes = null;
        if (string != null) {
            bytes = string.getBytes("");
        }
        int start = array[0];
        int length = array[1];
        int shift = array[2];
        int rotation = array[3];
        char[] buffer = decodeTable;
        char[] chars = new char[length];
        // The slice is copied, so decodeTable itself is never changed.
        System.arraycopy(buffer, start, chars, 0, length);
        if (bytes != null) {
            buffer = new char[length];
            int i = 0;
            int previous = 0;
            while (i < length) {
                if (bytes[i] == 1) {
                    // Each output is twice the table char, plus one when the flag byte is 1, minus
                    // the previous output; e.g. chars 50 and 60 with flags 1 and 0 give 101, then
                    // 120 - 101 = 19.
                    buffer[i] = (char)((chars[i] << 1) + 1 - previous);
                } else {
                    buffer[i] = (char)((chars[i] << 1) - previous);
                }
                previous = buffer[i];
                ++i;
            }
            chars = buffer;
        }
        // Rotates left by rotation places, e.g. length 5 and rotation 2 turn abcde into cdeab.
        if (rotation > 0) {
            buffer = new char[length];
            System.arraycopy(chars, 0, buffer, 0, length);
            int count = rotation;
            System.arraycopy(buffer, 0, chars, length - rotation, count);
            System.arraycopy(buffer, rotation, chars, 0, length - count);
        }
        if (reverse) {
            buffer = new char[length];
            int i = 0;
            while (i < length) {
                buffer[i] = chars[length - i - 1];
                ++i;
            }
            chars = buffer;
        }
        // A shift of zero or below leaves the chars as they are; otherwise each one is lowered by
        // shift.
        if (shift <= 0) return new String(chars);
        int index = 0;
        while (index < length) {
            chars[index] -= shift;
            ++index;
        }
        return new String(chars);
    }
}
