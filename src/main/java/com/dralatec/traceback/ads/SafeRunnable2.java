package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;

/**
 * Allows safer implementations of runnable.
 */
public abstract class SafeRunnable2 implements Runnable {

    /**
     * Implement this method instead of Runnable.run().
     * This method is fully surrounded with a try/catch block
     * (prevents crashes).
     */
    public abstract void safeRun() throws Exception;

    public void onThrowableCaught(Throwable th) {
        ErrorLogger.logMessage(decode("").intern(), decode("").intern() + getClass().getName(), decode("").intern() + getClass().getName() + decode("").intern(), th);
        LogUtils.LogError(decode("").intern(), decode("").intern() + getClass().getName());
        LogUtils.LogError(decode("").intern(), decode("").intern(), th);
    }

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable throwable) {
            try {
                onThrowableCaught(throwable);
            } catch (Throwable e) {
            }
        }
    }

    private static char A = (char) 50089;
    private static char B = (char) 46492;
    private static char C = (char) 2557;
    private static char D = (char) 46956;

    // Deciphers the input two chars at a time; the first decoded char holds the length.
    private static String decode(String str) {
        Object obj = null;
        if (str != null) {
            obj = str.toCharArray();
        }
        char[] chars = (char[]) obj;
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            CharPairCipher.decrypt(pair, B, A, C, D);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        return new String(decoded, 1, (int) decoded[0]);
    }
}
