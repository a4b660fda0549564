/*
 * On activity stop, once access$8300 accepts the activity, forwards onActivityStopped and may
 * untrack the activity.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class SessionTracker$6 extends SafeRunnable {
    private Activity activity;
    private SessionTracker tracker;
    SessionTracker$6(SessionTracker tracker, Activity activity){
        super();
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (SessionTracker.access$8300(this.tracker, activity)) {
            SessionTracker.access$8400(this.tracker).onActivityStopped(activity);
            // Untracks only a finishing activity, and only when access$7900 is true and
            // access$8200 is false. SessionTracker$8 tests access$7800 instead when it untracks on
            // destroy.
            if (SessionTracker.access$7900(this.tracker) && !SessionTracker.access$8200(this.tracker) && activity.isFinishing()) {
                this.tracker.untrackActivity(activity);
            }
        }
    }
}
