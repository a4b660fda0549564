/*
 * A connector that other connectors are added to, one per addConnector call.
 */
package com.dralatec.traceback;

public interface IDralatecMultiConnector extends IConnector {
    void addConnector(DralatecConnector connector);
}
