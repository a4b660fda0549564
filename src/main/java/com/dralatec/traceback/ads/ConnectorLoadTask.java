/*
 * Runs on the main thread when the manager first starts. It loads every known SDK connector that
 * remote settings do not disable, then registers LoadCallback so connectors are reloaded when the
 * settings become ready.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.Arrays;

final class ConnectorLoadTask extends SafeRunnable {

    private Runnable callback;
    final Context context;
    final ConnectorManager manager;

    ConnectorLoadTask(ConnectorManager manager, Context context, Runnable callbackTask) {
        this.manager = manager;
        this.context = context;
        callback = callbackTask;
    }

    @Override
    public final void safeRun() {
        // The list is stored on the manager, not kept locally, because LoadCallback.onReady reads
        // this old list before replacing it.
        manager.disabledConnectors = manager.adConfig.getKeys();
        ConnectorManager.loadConnectors(
                this.manager,
                this.context,
                this.manager.disabledConnectors,
                Arrays.asList(SDKConstants.ALL_CONNECTORS),
                callback
        );
        manager.adConfig.addCallback(new LoadCallback(this), true);
    }
}
