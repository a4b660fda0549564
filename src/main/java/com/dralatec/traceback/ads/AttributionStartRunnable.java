/*
 * Starts attribution for a tracker by fetching once at once, then queuing one retry on the main
 * looper five seconds later.
 */
package com.dralatec.traceback.ads;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class AttributionStartRunnable
extends SafeRunnable {
    private AttributionCallback callback;
    private SingularAttributionTracker tracker;

    AttributionStartRunnable(SingularAttributionTracker attributionTracker, AttributionCallback attributionCallback) {
        this.tracker = attributionTracker;
        this.callback = attributionCallback;
    }

    @Override
    public void safeRun() throws UnsupportedEncodingException {
        SingularAttributionTracker.fetchAttribution(this.tracker, this.callback);
        // The retry is queued even when the first fetch succeeds; it checks the tracker's flags
        // itself before doing anything.
        new Handler(Looper.getMainLooper()).postDelayed(new AttributionRetryRunnable(this.tracker, this.callback), 5000L);
    }
}
