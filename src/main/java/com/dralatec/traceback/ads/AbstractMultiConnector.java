/*
 * Composite connector that sends lifecycle calls to a list of child connectors while presenting
 * itself as one connector. setConfig, initialize and shutdown walk the children in insertion
 * order. Every name and version getter reports the first child's value. addConnector must
 * therefore be called at least once before any getter. Children added after setConfig have not
 * received the token.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IDralatecMultiConnector;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMultiConnector extends AbstractConnector implements IDralatecMultiConnector {
    /**
     * Children kept in the order they were added; nothing here removes them or checks for
     * duplicates.
     */
    private List<DralatecConnector> connectors = new ArrayList<DralatecConnector>();

    protected AbstractMultiConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void setConfig(UniqueToken uniqueToken) {
        // The base class is configured first, then each child gets the same UniqueToken instance.
        super.setConfig(uniqueToken);

        for (DralatecConnector connector : connectors) {
            connector.setConfig(uniqueToken);
        }
    }

    @Override
    public void addConnector(DralatecConnector connector) {
        // A connector added twice is stored twice, so it would be configured, initialized and shut
        // down twice.
        this.connectors.add(connector);
    }

    @Override
    public void initialize() throws UnsupportedEncodingException {
        // A child that throws UnsupportedEncodingException ends the loop, so the children after it
        // stay uninitialized.
        for (DralatecConnector connector : connectors) {
            connector.initialize();
        }
    }

    @Override
    public String getConnectorName() {
        // Delegates to the first child; with no children added, List.get(0) throws
        // IndexOutOfBoundsException, and the same holds for the getters below.
        return connectors.get(0).getConnectorName();
    }

    @Override
    public String getConnectorDisplayName() {
        return connectors.get(0).getConnectorDisplayName();
    }

    @Override
    public String getConnectorVersion() {
        return connectors.get(0).getConnectorVersion();
    }

    @Override
    public String getSdkVersion() {
        return connectors.get(0).getSdkVersion();
    }

    @Override
    public String getMinAgentVersion() {
        return connectors.get(0).getMinAgentVersion();
    }

    @Override
    public String getMinSdkVersion() {
        return connectors.get(0).getMinSdkVersion();
    }

    @Override
    public String getMaxSdkVersion() {
        return connectors.get(0).getMaxSdkVersion();
    }

    @Override
    public void shutdown() {
        for (DralatecConnector connector : connectors) {
            connector.shutdown();
        }
    }
}
