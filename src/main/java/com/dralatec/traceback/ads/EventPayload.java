/*
 * Holds a raw JSON string together with a numeric code and a label, and parses the JSON only when
 * asked for it.
 */
package com.dralatec.traceback.ads;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventPayload {
    private String json;
    private PayloadInfo meta;

    public static final class PayloadInfo {
        private String label;

        private int code;

        public PayloadInfo(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public final int getCode() {
            return code;
        }

        public final String getLabel() {
            return label;
        }
    }

    public EventPayload(String json, int code, String label) {
        this.json = json;
        this.meta = new PayloadInfo(code, label);
    }

    public final JSONObject getJsonObject() throws JSONException {
        // Null or empty text yields an empty object; anything else is parsed again on every call,
        // so malformed text throws JSONException each time.
        return (!TextUtils.isEmpty(this.json))? new JSONObject(this.json) : new JSONObject();
    }

    public final PayloadInfo getMeta() {
        return this.meta;
    }

    public final String getRawJson() {
        return this.json;
    }
}
