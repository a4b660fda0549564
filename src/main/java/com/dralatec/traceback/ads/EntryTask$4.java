/*
 * Task that reports a failure when run: it calls the handler's onFailure with a null first
 * argument and the reason it was built with.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class EntryTask$4 extends SafeRunnable {

    private PayloadHandler handler;
    private String reason;
    private EntryTask task;

    EntryTask$4(EntryTask task, PayloadHandler handler, String reason){
        this.task = task;
        this.handler = handler;
        this.reason = reason;
    }
    @Override
    public void safeRun() throws Exception {
        handler.onFailure(null, reason);
    }
}
