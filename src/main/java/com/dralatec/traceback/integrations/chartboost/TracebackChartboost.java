package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Chartboost integration for the Traceback agent.
 */
public final class TracebackChartboost
        extends AbstractChartboostIntegration
{

    /**
     * Version constants of the integration. MIN_AGENT_VERSION = minimum
     * agent version. SDK_MIN_SUPPORTED_VERSION = Minimum Supported version.
     * SDK_MAX_SUPPORTED_VERSION = Maximum Supported Version. CONNECTOR_VERSION =
     * the current version of the connector.
     */
    public static final String MIN_AGENT_VERSION = "4.0.0";

    public static final String SDK_MIN_SUPPORTED_VERSION = "6.4.0";

    public static final String SDK_MAX_SUPPORTED_VERSION = "7.3.1";

    public static final String CONNECTOR_VERSION = "4.0.2";

    /**
     * Connector Constructor.
     *
     * @param context current context of the running application.
     * @param agent the IAgent reference.
     */
    public TracebackChartboost(
            final Context context,
            final IAgent agent)
    {
        super(context, agent);
    }
}
