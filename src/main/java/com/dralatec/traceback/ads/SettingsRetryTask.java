package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs a settings refresh when posted by {@link SettingsPayloadHandler}.
 */
final class SettingsRetryTask extends SafeRunnable {

    private SettingsPayloadHandler handler;

    SettingsRetryTask(SettingsPayloadHandler owner) {
        handler = owner;
    }

    @Override
    public final void safeRun() {
        handler.owner.refresh();
    }
}
