package com.dralatec.traceback.ads;

import java.io.UnsupportedEncodingException;

/** Told when the remote settings are ready. */
public interface AdCallback {
    /**
     * Called when the remote settings are ready; it may throw UnsupportedEncodingException.
     */
    void onReady(RemoteSettings settings) throws UnsupportedEncodingException;
}
