/*
 * Delivers the device identifier to the UidReadyCallback held by TracebackCore$3. It runs on the
 * main thread, because TracebackCore$3 posts it to a main-looper Handler.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class TracebackCore$3$2 extends SafeRunnable {
    private String uid;
    private TracebackCore$3 outer;
    TracebackCore$3$2(TracebackCore$3 this$1, String uid) {
        super();
        this.outer = this$1;
        this.uid = uid;
    }

    @Override
    public final void safeRun() {
        this.outer.callback.onUidReady(this.uid);
    }
}
