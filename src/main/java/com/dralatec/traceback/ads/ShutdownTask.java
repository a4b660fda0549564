/*
 * Queued by LoadCallback on the connector handler to shut down one connector that the refreshed
 * remote settings now disable.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

final class ShutdownTask extends SafeRunnable {

    private IConnector connector;
    private ConnectorManager owner;

    ShutdownTask(ConnectorManager manager, IConnector connector) {
        owner = manager;
        this.connector = connector;
    }

    @Override
    public final void safeRun() {
        connector.shutdown();
    }
}
