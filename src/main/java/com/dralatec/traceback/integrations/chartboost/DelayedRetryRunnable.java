package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

/**
 * Safe runnable that retries wrapping the Chartboost delegate. While it fails, the runnable posts itself again on the main thread and
 * doubles the delay each time. Once the delay reaches its limit, it logs that it gave up and makes a last call with the flag set.
 */
final class DelayedRetryRunnable
        extends SafeRunnable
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
    private static int charOffset = 226;

    /**
     * owning listener.
     */
    private ChartboostAdListener mAdListener;

    /**
     * Safe Runnable constructor that will register the current chartboost ad listener to the runnable for later use.
     *
     * @param listener current chartboost ad listener.
     */
    DelayedRetryRunnable(final ChartboostAdListener listener)
    {
        super();
        this.mAdListener = listener;
    }

    /**
     * Tries to wrap the delegate; on failure posts another attempt with a doubled delay, or gives up once the delay reaches its limit.
     */
    @Override
    public void safeRun() throws UnsupportedEncodingException
    {
        boolean shouldWait = !this.mAdListener.ensureDelegateWrapped(false);
        if (shouldWait)
        {
            int step = callCounter + 61;
            stepCounter = step % 128;
            if (step % 2 != 0)
            {
                if (ChartboostAdListener.retryDelay < 5000)
                {
                    this.mAdListener.postDeplayedOnMainThread(this, ChartboostAdListener.retryDelay);
                    ChartboostAdListener.retryDelay <<= 1;
                    return;
                }
                LogUtils.LogDebug(decode(null, 127, null, "").intern(), decode(null, 127, null, "").intern());
                this.mAdListener.ensureDelegateWrapped(true);
            }
            else
            {
                if (ChartboostAdListener.retryDelay >= 6424)
                {
                    LogUtils.LogDebug(decode(null, 127, null, "").intern(), decode(null, 127, null, "").intern());
                    this.mAdListener.ensureDelegateWrapped(true);
                }
                else
                {
                    this.mAdListener.postDeplayedOnMainThread(this, ChartboostAdListener.retryDelay);
                    ChartboostAdListener.retryDelay <<= 1;
                    return;
                }
            }
        }
        int endStep = callCounter + 105;
        stepCounter = endStep % 128;
        if (endStep % 2 == 0)
        {
            int ignored = ((Object[]) null).length;
        }
    }

    /**
     * Decodes a string from the character table.
     */
    private static String decode(String chars, int shift, int[] codes, String bytesSource) throws UnsupportedEncodingException
    {
        int index = 0;
        byte[] bytes;
        if (bytesSource != null)
        {
            int step = callCounter + 79;
            stepCounter = step % 128;
            bytes = bytesSource.getBytes("");
            if (step % 2 == 0)
            {
                ((DelayedRetryRunnable) null).hashCode();
            }
        }
        else
        {
            bytes = null;
        }
        char[] charInput = chars != null ? chars.toCharArray() : null;
        char[] table = charTable;
        int offset = charOffset;
        if (useByteInput)
        {
            int length = bytes.length;
            char[] out = new char[length];
            int startStep = stepCounter + 59;
            callCounter = startStep % 128;
            while (index < length)
            {
                int step = stepCounter + 37;
                callCounter = step % 128;
                if (step % 2 != 0)
                {
                    out[index] = (char) (table[bytes[length << 1 >> index] * shift] + offset);
                    index += 33;
                }
                else
                {
                    out[index] = (char) (table[bytes[length - 1 - index] + shift] - offset);
                    index++;
                }
            }
            return new String(out);
        }
        if (useCharInput)
        {
            int length = charInput.length;
            char[] out = new char[length];
            while (index < length)
            {
                out[index] = (char) (table[charInput[length - 1 - index] - shift] - offset);
                index++;
            }
            return new String(out);
        }
        int length = codes.length;
        char[] out = new char[length];
        int step = stepCounter + 41;
        callCounter = step % 128;
        for (int k = 0; k < length; k++)
        {
            out[k] = (char) (table[codes[length - 1 - k] - shift] - offset);
        }
        return new String(out);
    }
}
