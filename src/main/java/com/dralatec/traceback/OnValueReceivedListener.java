/*
 * Receives a key and its value; IAgent.getUtilsJs and getWebViewJs take one, and AbstractConnector
 * passes null.
 */
package com.dralatec.traceback;

public interface OnValueReceivedListener {
    void onValueReceived(String key, String value);
}
