/*
 * SafeRunnable wrapper that runs the given task when safeRun is called; addOverlay posts it to the
 * main looper as a retry.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class TouchTracker$2 extends SafeRunnable {
    private TouchTracker owner;
    private Runnable task;

    TouchTracker$2(TouchTracker owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void safeRun() {
        task.run();
    }
}
