/*
 * Turns events into JSON and hands the result to a callback instead of returning it: postEvent
 * wraps one payload with its name, time, session count, user id and network, and postEvents wraps
 * a batch with the DeviceInfo description. On a JSONException both log locally and skip the
 * callback.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the stored form of each event and the body of each upload. */
public final class EventBuilder {
    static final String NAME = "name";
    static final String TIME = "ts";
    static final String SOURCE = "sid";

    public interface EventCallback {
        void onEvent(JSONObject json);
    }

    /**
     * One DeviceInfo per builder, made from the same context and holder.
     */
    private final DeviceInfo collector;
    private final int sessionCount;
    private final String userId;

    public EventBuilder(Context context, EncryptedValueHolder holder, int sessionCount, String userId) {
        this.collector = new DeviceInfo(context, holder);
        this.sessionCount = sessionCount;
        this.userId = userId;
    }

    public DeviceInfo getCollector() {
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
            ErrorLogger.logError("EventBuilder", "event not built: " + id, e, false);
        }
    }

    public void postEvents(JSONArray events, String network, EventCallback callback) {
        try {
            callback.onEvent(new JSONObject()
                    .put("device", collector.describe())
                    .put("net", network)
                    .put("events", events));
        } catch (JSONException e) {
            ErrorLogger.logError("EventBuilder", "upload not built", e, false);
        }
    }
}
