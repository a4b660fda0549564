package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.ads.TracebackCore;

/**
 * The SDK's entry for apps: start it with the app's key and secret (from an Activity, or from the Application
 * alone), ask for the device's user id, hear of ads shown and closed, and shut it down.
 */
public final class DralatecTraceback {
    private static boolean debug;
    private static boolean sendEvents = true;
    private static boolean developerAlerts;

    /** Debug logging; set before start. */
    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** Whether the SDK sends its events (on by default); set before start. */
    public static void setSendEvents(boolean enabled) {
        sendEvents = enabled;
    }

    /** Alerts for the app's developer when an ad SDK's version does not fit its connector; set before start. */
    public static void setDeveloperAlerts(boolean enabled) {
        developerAlerts = enabled;
    }

    public static void start(Activity activity, String appKey, String secret) {
        TracebackCore.getInstance().start(activity.getApplication(), activity, appKey, secret, debug, sendEvents, developerAlerts);
    }

    public static void start(Application application, String appKey, String secret) {
        TracebackCore.getInstance().start(application, null, appKey, secret, debug, sendEvents, developerAlerts);
    }

    /** The device's user id, handed to the callback on the main thread. */
    public static void getUid(Context context, UidReadyCallback callback) {
        TracebackCore.getInstance().getUid(context, callback);
    }

    public static void setAdListener(AdListener listener) {
        TracebackCore.getInstance().setAdListener(listener);
    }

    public static void shutdown() {
        TracebackCore.getInstance().shutdown();
    }
}
