package com.dralatec.traceback.ads;

/** Told when the server refuses an upload (HTTP 403). */
public interface CompletionCallback {
    /**
     * The callback takes no arguments, so it does not say which upload was refused.
     */
    void onComplete();
}
