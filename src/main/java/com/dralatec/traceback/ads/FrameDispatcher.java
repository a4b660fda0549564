/*
 * Runs a repeating per-frame pass on the main thread and calls every registered FrameListener on
 * each pass. Adding and removing listeners is posted to a main-looper Handler, and adding one
 * starts the loop if it is not already running. On API 16 and up each pass re-registers itself
 * with Choreographer; on older versions it reposts itself after 50 ms. The loop continues only
 * while frameScheduled is true. observeAppLifecycle clears that flag when the app goes to the
 * background and restarts the loop on return, and the instance monitor guards all shared state.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashSet;
import java.util.Set;

/**
 * Dispatches onFrame events using postFrameCallback or periodically.
 */

public final class FrameDispatcher {
    private static FrameDispatcher instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized FrameDispatcher getInstance() {
        if (instance == null) {
            instance = new FrameDispatcher();
        }
        return instance;
    }

    private AppStateListener lifecycleListener;

    /**
     * Changed only inside runnables posted to handler, under the instance lock, so changes land
     * between frame passes.
     */
    Set<FrameListener> listeners = new HashSet<>();
    /**
     * Built on the first pass and reused for every later frame, then dropped when a pass finds the
     * loop stopped, so a restart builds a new one.
     */
    Choreographer.FrameCallback frameCallback;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by scheduleFrame and cleared by clearFrameScheduled; it both blocks a second loop and
     * tells the pending pass to stop.
     */
    boolean frameScheduled;

    private FrameDispatcher() {
    }

    /**
     * Suspends frame dispatching when moving to background and resumes it on return to foreground.
     */
    public synchronized void observeAppLifecycle() {
        // The null check makes repeated calls register only one ActivityTracker callback.
        if (lifecycleListener == null) {
            lifecycleListener = new AppStateListener() {
                @Override
                public void onAppSentToBackground(Activity activity) {
                    clearFrameScheduled();
                }

                @Override
                public void onAppReturnedToForeground(Activity activity) {
                    scheduleFrame();
                }
            };
            ActivityTracker.getInstance().addCallback(lifecycleListener);
            // Starts the loop right away instead of waiting for a foreground event; it does
            // nothing while no listener is registered.
            scheduleFrame();
        }
    }

    public void addListener(final FrameListener listener) {
        // The listener is not in the set until this post runs on the main looper, so it can miss
        // the pass that is already queued.
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                synchronized (FrameDispatcher.this) {
                    listeners.add(listener);
                    scheduleFrame();
                }
            }
        });
    }

    public void removeListener(final FrameListener listener) {
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                synchronized (FrameDispatcher.this) {
                    listeners.remove(listener);
                }
            }
        });
    }

    private synchronized void scheduleFrame() {
        // Requires both that no loop is running and that someone is there to notify; a later
        // addListener tries again.
        if (!frameScheduled && !listeners.isEmpty()) {
            frameScheduled = true;
            // A one-element array lets the runnable and the FrameCallback both reach the runnable
            // itself, because a local variable cannot be read inside its own initializer.
            final SafeRunnable[] frameRunnable = new SafeRunnable[1];
            frameRunnable[0] = new SafeRunnable() {
                @Override
                public void safeRun() {
                    synchronized (FrameDispatcher.this) {
                        if (frameScheduled) {
                            for (FrameListener listener : listeners) {
                                listener.onFrameChanged();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                if (frameCallback == null) {
                                    frameCallback = new Choreographer.FrameCallback() {
                                        @Override
                                        public void doFrame(long frameTimeNanos) {
                                            frameRunnable[0].run();
                                        }
                                    };
                                }
                                // A Choreographer callback fires only once, so it is posted again
                                // on every pass to keep the loop going, and doFrame runs this same
                                // runnable.
                                Choreographer.getInstance().postFrameCallback(frameCallback);
                            } else {
                                // Below API 16 the runnable reposts itself every 50 ms, which is
                                // about 20 passes per second.
                                handler.postDelayed(this, 50L);
                            }
                        } else {
                            // Nothing is reposted here, so the loop ends, and the cached callback
                            // is cleared for the next start.
                            frameCallback = null;
                        }
                    }
                }
            };
            // The first pass is posted rather than run inline, so it runs on the main thread after
            // this lock is released.
            handler.post(frameRunnable[0]);
        }

    }

    /**
     * Only clears the flag; a callback that is already queued still fires once, sees false and
     * ends the loop.
     */
    private synchronized void clearFrameScheduled() {
        frameScheduled = false;
    }
}
