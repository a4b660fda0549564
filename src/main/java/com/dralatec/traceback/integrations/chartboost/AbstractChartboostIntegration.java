/*
 * Describes the Chartboost connector to AbstractConnector. The names are fixed, the connector
 * version and SDK bounds come from TracebackChartboost, and the SDK version is read from
 * Chartboost at call time. initialize creates one ChartboostAdListener bound to this connector,
 * and shutdown destroys it and unregisters its events. shutdown does nothing if initialize never
 * ran.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.ads.AbstractConnector;

/**
 * The Chartboost connector: on initialize it creates the ad listener that wraps the SDK's delegate.
 */
abstract class AbstractChartboostIntegration extends AbstractConnector {
    private ChartboostAdListener adListener;

    AbstractChartboostIntegration(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        adListener = new ChartboostAdListener(this);
    }

    @Override
    public void shutdown() {
        if (adListener != null) {
            // destroy runs before unregisterFromAllEvents. The reference is kept afterwards, so a
            // second shutdown calls both again on the same listener.
            adListener.destroy();
            adListener.unregisterFromAllEvents();
        }
    }

    @Override
    public String getConnectorName() {
        return "chartboost";
    }

    @Override
    public String getConnectorDisplayName() {
        return "Chartboost";
    }

    @Override
    public String getConnectorVersion() {
        return TracebackChartboost.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackChartboost.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackChartboost.SDK_MAX_SUPPORTED_VERSION;
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackChartboost.MIN_AGENT_VERSION;
    }
}
