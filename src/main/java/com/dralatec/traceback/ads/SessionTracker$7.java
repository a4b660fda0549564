/*
 * On save-instance-state, once access$8300 accepts the activity, forwards the event and writes
 * access$7800's boolean into the outgoing bundle. It then sets the access$7700 flag.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

final class SessionTracker$7 extends SafeRunnable {
    private Bundle outState;
    private Activity activity;
    private SessionTracker tracker;
    SessionTracker$7(SessionTracker tracker, Activity activity, Bundle outState){
        super();
        this.tracker = tracker;
        this.activity = activity;
        this.outState = outState;
    }

    @Override
    public final void safeRun() {
        if (SessionTracker.access$8300(this.tracker, activity)) {
            SessionTracker.access$8400(this.tracker).onActivitySaveInstanceState(activity, outState);
            if (outState != null) {
                // Uses the same key that SessionTracker$4 reads when the activity is recreated. A
                // null bundle skips the write.
                outState.putBoolean(SessionTracker.access$7500(), SessionTracker.access$7800(this.tracker));
            }
            // SessionTracker$2 sets this flag back to false on the next resume.
            SessionTracker.access$7700(this.tracker, true);
        }
    }
}
