/*
 * Nine callbacks, each with an empty body, matching LocalEventConsts' seven activity events and
 * its app background and foreground events.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.os.Bundle;

/** A ConnectorAware that ignores every callback; subclasses override what they need. */
public abstract class AppStateListener implements ConnectorAware {
    public void onAppSentToBackground(Activity activity) {
    }

    public void onAppReturnedToForeground(Activity activity) {
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
