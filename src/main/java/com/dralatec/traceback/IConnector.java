package com.dralatec.traceback;

import com.dralatec.traceback.ads.UniqueToken;

import java.io.UnsupportedEncodingException;

/** An integration with one ad SDK; built by name with a (Context, IAgent) constructor. */
public interface IConnector {
    /**
     * Passes the latest settings token. AbstractConnector keeps only the last one given.
     */
    void setConfig(UniqueToken uniqueToken);

    /**
     * Called after construction and setConfig; it may throw UnsupportedEncodingException.
     */
    void initialize() throws UnsupportedEncodingException;

    void shutdown();

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    /**
     * Together with getMaxSdkVersion(), this gives the range of ad SDK versions the connector
     * supports.
     */
    String getMinSdkVersion();

    String getMaxSdkVersion();

    String getMinAgentVersion();
}
