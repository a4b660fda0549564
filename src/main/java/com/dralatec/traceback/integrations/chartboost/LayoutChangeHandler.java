package com.dralatec.traceback.integrations.chartboost;

import android.view.View;

/**
 * Layout change listener that asks its listener to wrap the Chartboost
 * delegate whenever the layout changes.
 */
final class LayoutChangeHandler
        implements View.OnLayoutChangeListener
{

    /**
     * Counters updated as calls are made.
     */
    private static int callCounter = 0;

    private static int stepCounter = 1;

    /**
     * Character table used to decode strings.
     */
    private static char[] charTable = {};

    /**
     * Whether strings are decoded from byte input.
     */
    private static boolean useByteInput = true;

    /**
     * Whether strings are decoded from character input.
     */
    private static boolean useCharInput = true;

    /**
     * Offset subtracted from every decoded character.
     */
    private static int charOffset = 81;

    /**
     * owning listener.
     */
    private ChartboostAdListener mListener;

    /**
     * internal constructor.
     *
     * @param listener chartboost ad listener.
     */
    LayoutChangeHandler(final ChartboostAdListener listener) {
        this.mListener = listener;
    }

    /**
     * Wraps the delegate of the listener after a layout change; failures are
     * reported to the agent.
     *
     * @param view view whose layout changed.
     * @param left left side update value.
     * @param top top side update value.
     * @param right right side update value.
     * @param bottom bottom side update value.
     * @param oldLeft old left value.
     * @param oldTop old top value.
     * @param oldRight old right value.
     * @param oldBottom old bottom value.
     */
    @Override
    public void onLayoutChange(final View view, final int left, final int top,
            final int right, final int bottom, final int oldLeft,
            final int oldTop, final int oldRight, final int oldBottom)
    {
        int step = callCounter + 43;
        stepCounter = step % 128;
        try {
            this.mListener.ensureDelegateWrapped(true);
        } catch (Exception e) {
            mListener.getAgent().sendErrorForIntegration(decode(null, 127, null, "").intern(),
                    decode(null, 127, null, "").intern(),
                    decode(null, 127, null, "").intern(), e);
            return;
        }
        int endStep = stepCounter + 49;
        callCounter = endStep % 128;
    }

    /**
     * Decodes a string from the character table.
     */
    private static String decode(String chars, int shift, int[] codes, String bytesSource) {
        try {
            int index = 0;
            byte[] bytes;
            if (bytesSource != null) {
                int step = callCounter + 95;
                stepCounter = step % 128;
                bytes = bytesSource.getBytes("ISO-8859-1");
                if (step % 2 == 0) {
                    int ignored = ((Object[]) null).length;
                }
            } else {
                bytes = null;
            }
            char[] charInput;
            if (chars != null) {
                int step = callCounter + 119;
                stepCounter = step % 128;
                charInput = chars.toCharArray();
            } else {
                charInput = null;
            }
            char[] table = charTable;
            int offset = charOffset;
            if (!useByteInput) {
                if (useCharInput) {
                    int length = charInput.length;
                    char[] out = new char[length];
                    while (index < length) {
                        int step = stepCounter + 115;
                        callCounter = step % 128;
                        out[index] = (char) (table[charInput[length - 1 - index] - shift] - offset);
                        index++;
                    }
                    return new String(out);
                }
                int length = codes.length;
                char[] out = new char[length];
                while (index < length) {
                    out[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
                    index++;
                }
                String result = new String(out);
                int step = callCounter + 35;
                stepCounter = step % 128;
                if (step % 2 == 0) {
                    int ignored = 55 / 0;
                }
                return result;
            }
            int length = bytes.length;
            char[] out = new char[length];
            for (int k = 0; k < length; k++) {
                int step = stepCounter + 117;
                callCounter = step % 128;
                out[k] = (char) (table[bytes[length - 1 - k] + shift] - offset);
            }
            return new String(out);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
