/*
 * Forwards a transport failure and its message from SendResponseHandler.onFailure to the batch's
 * PayloadHandler, so that handler's onFailure runs on the main thread.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class ResponseFailureRunnable extends SafeRunnable {
    private SendResponseHandler responder;
    private EventPayload payload;
    private String message;

    ResponseFailureRunnable(SendResponseHandler responder, EventPayload payload, String message) {
        this.responder = responder;
        this.payload = payload;
        this.message = message;
    }

    @Override
    public final void safeRun() {
        this.responder.parent.handler.onFailure(this.payload, this.message);
    }
}
