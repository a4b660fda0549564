/*
 * Passes a finished entry list from LoadEntriesTask to that task's callback; the task posts it
 * with MainThread2.runOnMainThread.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

final class LoadedNotifier extends SafeRunnable {
    /**
     * A raw List, so the hand-off to onLoaded is unchecked.
     */
    private List entries;
    private LoadEntriesTask task;
    LoadedNotifier(final LoadEntriesTask task, final List entries) {
        super();
        this.task = task;
        this.entries = entries;
    }

    @Override
    public final void safeRun() {
        this.task.callback.onLoaded(this.entries);
    }
}
