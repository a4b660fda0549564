/*
 * Gives a LoadEntriesTask's callback an empty list, so a failed load still answers the caller.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

final class EmptyLoadNotifier extends SafeRunnable {
    private LoadEntriesTask owner;
    EmptyLoadNotifier(final LoadEntriesTask task) {
        super();
        this.owner = task;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onLoaded(new ArrayList<PayloadEnvelope>());
    }
}
