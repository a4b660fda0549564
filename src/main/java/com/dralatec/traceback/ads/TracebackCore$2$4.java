/*
 * Registered by TracebackCore$2 as the failed listener. On completion it only calls
 * TracebackCore.access$8300 on the outer core.
 */
package com.dralatec.traceback.ads;

final class TracebackCore$2$4 implements CompletionCallback {
    private TracebackCore$2 outer;
    TracebackCore$2$4(TracebackCore$2 this$1){
        super();
        this.outer = this$1;
    }

    @Override
    public final void onComplete() {
        TracebackCore.access$8300(outer.outer);
    }
}
