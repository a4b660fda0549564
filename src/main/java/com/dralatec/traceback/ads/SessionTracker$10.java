/*
 * Forwards a pause event for one activity to the object returned by SessionTracker.access$8400.
 * The event is forwarded only when SessionTracker.access$8300 returns true for this tracker and
 * activity.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class SessionTracker$10 extends SafeRunnable {
    private Activity activity;
    private SessionTracker tracker;
    SessionTracker$10(SessionTracker tracker, Activity activity){
        super();
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (SessionTracker.access$8300(this.tracker, activity)) {
            SessionTracker.access$8400(this.tracker).onActivityPaused(activity);
        }
    }
}
