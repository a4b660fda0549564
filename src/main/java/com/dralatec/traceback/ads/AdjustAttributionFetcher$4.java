/*
 * Starts the first attribution check. dispatch posts this runnable to the main looper. Its safeRun
 * calls checkAttribution with the captured fetcher and callback, which either reports the
 * attribution or schedules retries.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class AdjustAttributionFetcher$4 extends SafeRunnable {
    private AdjustAttributionFetcher fetcher;
    private AttributionCallback callback;

    AdjustAttributionFetcher$4(AdjustAttributionFetcher fetcher, AttributionCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        AdjustAttributionFetcher.checkAttribution(fetcher, callback);
    }
}
