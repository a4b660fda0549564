/*
 * Contract for delivering attribution data to a callback using an Android context.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

public interface AttributionSource {
   void dispatch(Context context, AttributionCallback callback);
}
