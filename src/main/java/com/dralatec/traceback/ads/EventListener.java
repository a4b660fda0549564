package com.dralatec.traceback.ads;

import org.json.JSONObject;

/** Told of each event the SDK stores. */
public interface EventListener {
    /**
     * The listener is given the event JSON as the SDK built it.
     */
    void onEventReceived(JSONObject event);
}
