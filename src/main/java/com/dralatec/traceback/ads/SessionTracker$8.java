/*
 * On activity destroy, once access$8300 accepts the activity, forwards onActivityDestroyed and may
 * untrack the activity.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class SessionTracker$8 extends SafeRunnable {
    private Activity activity;
    private SessionTracker tracker;
    SessionTracker$8(SessionTracker tracker, Activity activity){
        super();
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (SessionTracker.access$8300(this.tracker, activity)) {
            SessionTracker.access$8400(this.tracker).onActivityDestroyed(activity);
            // Untracks only a finishing activity, and only when both access$7900 and access$7800
            // return true. SessionTracker$6 tests access$8200 instead when it untracks on stop.
            if (SessionTracker.access$7900(this.tracker) && SessionTracker.access$7800(this.tracker) && activity.isFinishing()) {
                this.tracker.untrackActivity(activity);
            }
        }
    }
}
