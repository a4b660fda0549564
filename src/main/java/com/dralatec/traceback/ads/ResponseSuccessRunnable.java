/*
 * Forwards a 2xx response to the batch's PayloadHandler on the main thread; in ReportSink its
 * onPayload clears the uploading flag and schedules the next delayed pass.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class ResponseSuccessRunnable extends SafeRunnable {
    private SendResponseHandler responder;
    private EventPayload payload;

    ResponseSuccessRunnable(SendResponseHandler responder, EventPayload payload) {
        this.responder = responder;
        this.payload = payload;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        this.responder.parent.handler.onPayload(this.payload);
    }
}
