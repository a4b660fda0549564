/*
 * Asks the sink of an OnEventCallback for a dispatch pass with attempt=false, which waits the
 * policy delay unless the batch is full.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class RetryDispatchRunnable extends SafeRunnable {
    private OnEventCallback callback;

    RetryDispatchRunnable(OnEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        callback.sink.scheduleDispatch(false);
    }
}
