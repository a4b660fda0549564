/*
 * Callbacks that receive a payload, or the payload together with a failure reason.
 */
package com.dralatec.traceback.ads;

import java.io.UnsupportedEncodingException;

public interface PayloadHandler {
    void onFailure(EventPayload eventPayload, String reason);

    void onPayload(EventPayload eventPayload) throws UnsupportedEncodingException;
}
