/*
 * Handles the remote settings once they are ready, after the first load. It replaces the manager's
 * disabled list, queues a shutdown for each loaded connector that is now disabled and removes it,
 * then reloads the SDKs that had been disabled before. It works only through the manager's shared
 * fields set by ConnectorLoadTask and loadConnectors.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

final class LoadCallback implements AdCallback {

    private static int[] keyArray = {};

    private ConnectorLoadTask task;

    LoadCallback(ConnectorLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onReady(RemoteSettings settings) {
        ConnectorManager manager = task.manager;
        // Collects the SDK names of the connectors that were disabled before. Names with no
        // recorded SDK, meaning they were never instantiated, are dropped.
        List<String> allSdks = new ArrayList<String>();
        for (String connectorName : manager.disabledConnectors) {
            String sdkName = manager.sdkNamesByConnector.get(connectorName);
            if (sdkName != null) {
                allSdks.add(sdkName);
            }
        }
        // The list is replaced only after the loop above, which must read the old list.
        manager.disabledConnectors = settings.getKeys();
        LogUtils.LogDebug(decodeString(new int[]{}, 23).intern(), decodeString(new int[]{}, 32).intern());

        List<IConnector> connectorsToRemove = new ArrayList<IConnector>();
        // Iterating over a copy matters because matching connectors are later removed from the
        // live list.
        for (IConnector connector : new ArrayList<IConnector>(manager.getConnectors())) {
            if (manager.disabledConnectors.contains(connector.getConnectorName())) {
                connectorsToRemove.add(connector);
            }
        }
        for (IConnector connector : connectorsToRemove) {
            LogUtils.LogDebug(ConnectorManager.decodeString(23, '\0', 4).intern(),
                    ConnectorManager.decodeString(10, '\0', 570).intern() + connector.getConnectorDisplayName()
                    + ConnectorManager.decodeString(10, '\0', 580).intern());

            // The shutdown is queued on the connector handler, but the removal below happens
            // immediately.
            manager.agent.getConnectorHandler().post(new ShutdownTask(manager, connector));

            manager.getConnectors().remove(connector);
        }

        LogUtils.LogDebug(decodeString(new int[]{}, 23).intern(), decodeString(new int[]{}, 43).intern());
        // Only SDKs that were disabled before are retried. Any that are still disabled fail the
        // disabled check in loadConnectors again.
        ConnectorManager.loadConnectors(
                manager,
                task.context,
                manager.disabledConnectors,
                allSdks,
                new ContinueTask(this)
        );
    }

    // Decodes a string stored as pairs of ints, four characters per block
    static private String decodeString(int[] data, int stringLen) {
        char[] block = new char[4];
        // Each int carries two chars, so every pair of ints gives four. stringLen cuts off
        // padding, and data must have an even length.
        char[] result = new char[data.length << 1];
        // Working on a clone leaves the shared keyArray untouched, whatever xteaBlock does with
        // its key argument.
        int[] key = (int[]) keyArray.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            XteaCipher.xteaBlock(block, key, false);
            result[i << 1] = block[0];
            result[(i << 1) + 1] = block[1];
            result[(i << 1) + 2] = block[2];
            result[(i << 1) + 3] = block[3];
        }
        return new String(result, 0, stringLen);
    }
}
