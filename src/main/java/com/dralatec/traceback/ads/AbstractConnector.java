/*
 * Stores the context and agent fixed at construction, plus the latest token from setConfig, which
 * subclasses read through getConfig. Its version and script methods defer to the agent and to the
 * subclass's getSdkVersion, getConnectorName and getConnectorVersion.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsCallback;

/** The base of a connector: its context, the agent, and the latest settings token. */
public abstract class AbstractConnector implements DralatecConnector {
    private final Context context;
    private final IAgent agent;
    private UniqueToken config;

    protected AbstractConnector(Context context, IAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    @Override
    public IAgent getAgent() {
        return agent;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setConfig(UniqueToken uniqueToken) {
        // Each call replaces the previous token, and getConfig returns null until the first call.
        this.config = uniqueToken;
    }

    protected UniqueToken getConfig() {
        return config;
    }

    @Override
    public String getFullSdkVersion() {
        // The full version is the subclass's getSdkVersion with nothing added.
        return getSdkVersion();
    }

    @Override
    public String getWebViewJsSource() {
        return agent.getWebViewJs(getConnectorName(), getConnectorVersion(), null);
    }

    @Override
    public void invokeUtilsJsFunction(JsCallback callback, String name, Object... args) {
        // No JsContext is kept here; one is requested from the agent on every call.
        agent.createJsContext(getConnectorName()).callFunction(callback, name, args);
    }
}
