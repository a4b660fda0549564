package com.dralatec.traceback.ads;

import android.content.Context;

/** Yandex Metrica's attribution source. The files show no way the SDK hands its attribution over, so it reports none. */
final class MetricaReporter implements AttributionSource {
    /**
     * The callback is never called.
     */
    @Override
    public void dispatch(Context context, AttributionCallback callback) {
    }
}
