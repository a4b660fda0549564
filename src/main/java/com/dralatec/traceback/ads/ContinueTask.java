/*
 * A task that does nothing when run; LoadCallback passes it to loadConnectors as the completion
 * callback for the reload.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class ContinueTask extends SafeRunnable {

    private LoadCallback owner;

    ContinueTask(LoadCallback loadCallback) {
        owner = loadCallback;
    }

    @Override
    public final void safeRun() {

    }
}
