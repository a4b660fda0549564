/*
 * Sends runnables to the main thread through one shared Handler bound to the main Looper.
 */
package com.dralatec.traceback.ads;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

/**
 * Helper class for processing runnables on the main thread.
 */

public final class MainThread2 {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Callers already on the main thread run the runnable synchronously here; post and
        // postDelayed always queue instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(SafeRunnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
