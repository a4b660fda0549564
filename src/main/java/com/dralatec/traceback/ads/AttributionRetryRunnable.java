/*
 * Makes a delayed follow-up attribution fetch for a shared tracker when an earlier fetch reached
 * Singular but no result has been delivered yet.
 */
package com.dralatec.traceback.ads;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class AttributionRetryRunnable
extends SafeRunnable {
    private AttributionCallback callback;
    private SingularAttributionTracker tracker;

    AttributionRetryRunnable(SingularAttributionTracker attributionTracker, AttributionCallback attributionCallback) {
        this.tracker = attributionTracker;
        this.callback = attributionCallback;
    }

    @Override
    public void safeRun() {
        // singularEnabled is set once a fetch has read Singular's flag, and handled is set by
        // AttributionMapRunnable after delivery.
        if (this.tracker.singularEnabled && !this.tracker.handled) {
            try {
                // The count rises before the call, so attempts that throw are counted too.
                ++this.tracker.retryCount;
                SingularAttributionTracker.fetchAttribution(this.tracker, this.callback);
            }
            catch (Exception exception) {
                if (!(exception instanceof RuntimeException)) return;
                if (this.tracker.retryCount >= 20) return;
                // Only unchecked failures reschedule, five seconds later, until 20 attempts; new
                // Handler() binds to this thread's looper.
                new Handler().postDelayed(this, 5000L);
            }
        }
    }
}
