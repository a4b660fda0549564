package com.dralatec.traceback.ads;

import android.content.Context;

/** Tenjin's attribution source. The files show no way the SDK hands its attribution over, so it reports none. */
final class TenjinTracker implements AttributionSource {
    @Override
    public void dispatch(Context context, AttributionCallback callback) {
    }
}
