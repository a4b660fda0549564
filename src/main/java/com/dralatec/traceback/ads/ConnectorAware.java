/*
 * Lifecycle sink with two app-level transitions, to background and back to the foreground, plus
 * one method per Android activity lifecycle callback with the same arguments.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.os.Bundle;

/** The app's lifecycle as ActivityTracker hands it on. */
public interface ConnectorAware {
    void onAppSentToBackground(Activity activity);

    void onAppReturnedToForeground(Activity activity);

    /**
     * The bundle is the saved instance state, null when the activity starts fresh.
     */
    void onActivityCreated(Activity activity, Bundle bundle);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle bundle);

    void onActivityDestroyed(Activity activity);
}
