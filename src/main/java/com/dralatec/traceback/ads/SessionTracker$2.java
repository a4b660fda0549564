/*
 * Handles an activity resume once access$8300 accepts the activity: forwards onActivityResumed,
 * updates the tracker flags through access$7700, access$8100 and access$7400, and may call
 * trackActivity.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class SessionTracker$2 extends SafeRunnable {
    private Activity activity;
    private SessionTracker tracker;
    SessionTracker$2(SessionTracker sessionTracker, Activity activity){
        super();
        tracker = sessionTracker;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (SessionTracker.access$8300(tracker, activity)) {
            SessionTracker.access$8400(tracker).onActivityResumed(activity);
            SessionTracker.access$7700(tracker, false);
            SessionTracker.access$8100(tracker, true);
            // Tracks the activity only while it is not finishing, and only if access$7800 returns
            // false or access$7600 returns true.
            if ((!SessionTracker.access$7800(tracker) || SessionTracker.access$7600(tracker)) && !activity.isFinishing()) {
                tracker.trackActivity(activity, SessionTracker.access$8500(activity));
            }
            // Clears the flag that SessionTracker$4 sets to true when a saved state exists, so
            // that flag lasts only until the first resume.
            SessionTracker.access$7400(tracker, false);
        }
    }
}
