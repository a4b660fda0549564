/*
 * On activity creation, once access$8300 accepts the activity, forwards onActivityCreated and then
 * resets the tracker flags. It restores one boolean from the saved-state bundle when there is one.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

final class SessionTracker$4 extends SafeRunnable {
    private Bundle savedState;
    private Activity activity;
    private SessionTracker tracker;
    SessionTracker$4(SessionTracker tracker, Activity activity, Bundle savedState){
        super();
        this.tracker = tracker;
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override
    public final void safeRun() {
        if (SessionTracker.access$8300(this.tracker, activity)) {
            SessionTracker.access$8400(this.tracker).onActivityCreated(activity, savedState);
            SessionTracker.access$7300(this.tracker);
            SessionTracker.access$8100(this.tracker, false);
            if (savedState != null) {
                // Reads back the boolean that SessionTracker$7 wrote under the key from
                // access$7500. Bundle.getBoolean gives false if that key is missing.
                SessionTracker.access$8000(this.tracker, savedState.getBoolean(SessionTracker.access$7500()));
                // If access$7800 now returns true, the access$8100 flag cleared just above is set
                // back to true.
                if (SessionTracker.access$7800(this.tracker)) {
                    SessionTracker.access$8100(this.tracker, true);
                }
                // Stays true until SessionTracker$2 clears it on the next resume.
                SessionTracker.access$7400(this.tracker, true);
            } else {
                // A creation with no saved state always resets this value to false.
                SessionTracker.access$8000(this.tracker, false);
            }
        }
    }
}
