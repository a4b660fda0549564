package com.dralatec.traceback.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the stored form of each event and the body of each upload. */
public final class EventDispatcher2 {
    static final String NAME = "name";
    static final String TIME = "ts";
    static final String SOURCE = "sid";

    public interface EventCallback {
        void onEvent(JSONObject json);
    }

    private final DeviceInfoCollector2 collector;
    private final int sessionCount;
    private final String userId;

    public EventDispatcher2(Context context, EncryptedValueHolder holder, int sessionCount, String userId) {
        this.collector = new DeviceInfoCollector2(context, holder);
        this.sessionCount = sessionCount;
        this.userId = userId;
    }

    public DeviceInfoCollector2 getCollector() {
        return collector;
    }

    public void postEvent(String id, JSONObject payload, JSONObject options, String network, EventCallback callback) {
        try {
            JSONObject event = new JSONObject()
                    .put(NAME, id)
                    .put(TIME, TraceHelper.getCurrentTimeMillis())
                    .put("session", sessionCount)
                    .put("uid", userId)
                    .put("net", network)
                    .put("data", payload)
                    .putOpt("options", options);
            callback.onEvent(event);
        } catch (JSONException e) {
            ErrorLogger.logError("EventDispatcher2", "event not built: " + id, e, false);
        }
    }

    public void postEvents(JSONArray events, String network, EventCallback callback) {
        try {
            callback.onEvent(new JSONObject()
                    .put("device", collector.describe())
                    .put("net", network)
                    .put("events", events));
        } catch (JSONException e) {
            ErrorLogger.logError("EventDispatcher2", "upload not built", e, false);
        }
    }
}
