/*
 * Wraps one failed-listener CompletionCallback so SendResponseHandler can run it on the main
 * thread after a 403 response.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class ForbiddenRetryRunnable extends SafeRunnable {
    private SendResponseHandler responder;
    private CompletionCallback retry;

    ForbiddenRetryRunnable(SendResponseHandler responder, CompletionCallback retry) {
        this.responder = responder;
        this.retry = retry;
    }

    @Override
    public final void safeRun() {
        this.retry.onComplete();
    }
}
