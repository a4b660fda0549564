/*
 * Passes a non-null response payload to handler.onPayload on the main thread. EntryTask posts this
 * on success, after logging the body.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class EntryTask$3 extends SafeRunnable {

    private PayloadHandler handler;
    private EventPayload payload;
    private EntryTask task;

    EntryTask$3(EntryTask task, PayloadHandler handler, EventPayload payload){
        this.task = task;
        this.handler = handler;
        this.payload = payload;
    }
    @Override
    public void safeRun() throws Exception {
        handler.onPayload(payload);
    }
}
