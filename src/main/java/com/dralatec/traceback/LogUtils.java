package com.dralatec.traceback;

import android.util.Log;

/** The SDK's log: debug lines only when {@link #logDebug} is on, errors always. */
public final class LogUtils {
    /**
     * Gates only the LogDebug methods; the start entry points in DralatecTraceback pass false for
     * debug logging.
     */
    public static boolean logDebug;

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    /**
     * When data is null, it is logged as the text "null".
     */
    public static void LogDebug(String tag, String message, Object data) {
        if (logDebug) {
            // The message text is built only when debug logging is on.
            Log.d(tag, message + " " + data);
        }
    }

    public static void LogError(String tag, String message) {
        // Errors are logged whatever logDebug is.
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** An error the app's developer is meant to see. */
    public static void ExtLogError(String tag, String message) {
        // This logs the same way as LogError; only the name marks it as meant for the app's
        // developer.
        Log.e(tag, message);
    }
}
