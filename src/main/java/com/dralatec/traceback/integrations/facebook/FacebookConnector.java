/*
 * Builds the Facebook Audience Network connector on AbstractConnector. initialize fills a list
 * with the interstitial and banner listeners, plus the native ad hook when
 * ClassAvailabilityCheck.create(true) reports available. shutdown destroys and unregisters each
 * listener in insertion order. Names and version bounds come from fixed strings and
 * TracebackFacebook, and the SDK version from the Facebook BuildConfig.
 */
package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.ads.AbstractConnector;
import com.facebook.ads.BuildConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook Audience Network connector: on initialize it creates the ad listeners of interstitials,
 * banners and, when the SDK has native ads, native ads.
 */
abstract class FacebookConnector extends AbstractConnector {
    /**
     * Filled by initialize and read by shutdown. It is empty before initialize, so shutdown then
     * loops over nothing.
     */
    private final List<ConnectorAdListener> adListeners = new ArrayList<ConnectorAdListener>();

    FacebookConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        adListeners.add(new FacebookAdIntegration(this));
        adListeners.add(new FacebookBannerIntegration(this));
        // The native hook is added only when this check passes, so the list holds either two or
        // three listeners.
        if (ClassAvailabilityCheck.create(true).isAvailable()) {
            adListeners.add(new FacebookNativeAdHook(this));
        }
    }

    @Override
    public void shutdown() {
        for (ConnectorAdListener adListener : adListeners) {
            adListener.destroy();
            adListener.unregisterFromAllEvents();
        }
    }

    @Override
    public String getConnectorName() {
        return "facebook";
    }

    @Override
    public String getConnectorDisplayName() {
        return "Facebook";
    }

    @Override
    public String getConnectorVersion() {
        return TracebackFacebook.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackFacebook.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackFacebook.SDK_MAX_SUPPORTED_VERSION;
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackFacebook.MIN_AGENT_VERSION;
    }
}
