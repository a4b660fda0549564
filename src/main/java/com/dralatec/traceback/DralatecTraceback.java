package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.ads.TracebackCore;

/**
 * The SDK's entry for apps: start it with the app's key and secret (from an Activity, or from the Application
 * alone), ask for the device's user id, hear of ads shown and closed, and shut it down. The start runs without
 * debug logging, sends the SDK's events, and shows no developer alerts.
 */
public final class DralatecTraceback {
    /**
     * The activity must not be null, since its Application is read here. The three flags keep the
     * order the class comment gives: no debug logging, events sent, no developer alerts.
     */
    public static void start(Activity activity, String appKey, String secret) {
        TracebackCore.getInstance().start(activity.getApplication(), activity, appKey, secret, false, true, false);
    }

    public static void start(Application application, String appKey, String secret) {
        // Same flags as the Activity form, but no Activity is passed, so the core starts with only
        // the Application.
        TracebackCore.getInstance().start(application, null, appKey, secret, false, true, false);
    }

    /** The device's user id, handed to the callback on the main thread. */
    public static void getUid(Context context, UidReadyCallback callback) {
        // The callback runs on the main thread.
        TracebackCore.getInstance().getUid(context, callback);
    }

    public static void setAdListener(AdListener listener) {
        TracebackCore.getInstance().setAdListener(listener);
    }

    public static void shutdown() {
        TracebackCore.getInstance().shutdown();
    }
}
