package com.dralatec.traceback.ads;

import android.content.Context;

public interface ReportCallback {
   void dispatch(Context context, AttributionCallback callback);
}
