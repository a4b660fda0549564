package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Facebook TracebackConnector.
 */
public final class TracebackFacebook
        extends FacebookConnector {

    /**
     * The connector version you're running.
     */
    public static final String CONNECTOR_VERSION = "4.0.3";
    /**
     * The minimum agent version required by this connector.
     */
    public static final String MIN_AGENT_VERSION = "4.0.0";
    /**
     * The minimum Facebook SDK version this connector supports.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "4.22.0";
    /**
     * The maximum Facebook SDK version this connector supports.
     */
    public static final String SDK_MAX_SUPPORTED_VERSION = "5.1.0";

    /**
     * C'tor.
     *
     * @param context Application context.
     * @param agent   The agent running this connector.
     */
    public TracebackFacebook(final Context context,
                             final IAgent agent) {
        super(context, agent);
    }
}
