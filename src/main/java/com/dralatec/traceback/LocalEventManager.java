package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.ads.EventBroadcaster;

import org.json.JSONObject;

/** Posts a local event to the app (through {@link EventBroadcaster}). */
public final class LocalEventManager {
    public static void post(Context context, String eventName, JSONObject data) {
        // The eventName and data are passed straight to EventBroadcaster.
        EventBroadcaster.sendEvent(context, eventName, data);
    }
}
