/*
 * Looks up the device identifier through DeviceInfoCollector.getDeviceId on whatever thread runs
 * this runnable. It then posts a TracebackCore$3$2 to a main-looper Handler, so the callback
 * receives the identifier on the main thread.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;

final class TracebackCore$3 extends SafeRunnable {
    private TracebackCore host;
    private Context context;

    /**
     * Package-visible so that TracebackCore$3$2 can reach the callback when it delivers the
     * identifier.
     */
    final UidReadyCallback callback;
    TracebackCore$3(TracebackCore host, Context context, UidReadyCallback callback){
        super();
        this.host = host;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        String uid = DeviceInfoCollector.getDeviceId(this.context);
        Handler readHandler = new Handler(Looper.getMainLooper());
        readHandler.post(new TracebackCore$3$2(this, uid));
    }
}
