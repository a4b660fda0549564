package com.dralatec.traceback.ads;

import android.content.Context;

/** Kochava's attribution source. The files show no way the SDK hands its attribution over, so it reports none. */
final class KochavaAttributionFetcher implements AttributionSource {
    /**
     * Each call returns a new fetcher.
     */
    static AttributionSource createFetcher() {
        return new KochavaAttributionFetcher();
    }

    /**
     * The callback is never called.
     */
    @Override
    public void dispatch(Context context, AttributionCallback callback) {
    }
}
