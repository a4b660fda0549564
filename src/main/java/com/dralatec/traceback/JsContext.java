/*
 * Runs a named script function with arguments and reports through the callback; AbstractConnector
 * gets one from IAgent.createJsContext.
 */
package com.dralatec.traceback;

public interface JsContext {
    void callFunction(JsCallback callback, String name, Object... args);
}
