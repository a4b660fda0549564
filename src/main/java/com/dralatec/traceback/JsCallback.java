/*
 * Receives a script call's result or error string; either callback may throw
 * UnsupportedEncodingException.
 */
package com.dralatec.traceback;

import java.io.UnsupportedEncodingException;

public interface JsCallback {
    void onResult(String result) throws UnsupportedEncodingException;

    void onError(String error) throws UnsupportedEncodingException;
}
