/*
 * Adds to IConnector what AbstractConnector implements: the agent, the context, the full SDK
 * version, the WebView script and calls into the utils script.
 */
package com.dralatec.traceback;

import android.content.Context;

public interface DralatecConnector extends IConnector {
    IAgent getAgent();

    Context getContext();

    String getFullSdkVersion();

    String getWebViewJsSource();

    void invokeUtilsJsFunction(JsCallback callback, String name, Object... args);
}
