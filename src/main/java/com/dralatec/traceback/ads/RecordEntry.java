package com.dralatec.traceback.ads;

import org.json.JSONException;
import org.json.JSONObject;

/** A queued event (built by EventBuilder.postEvent); older ones come first. */
public final class RecordEntry implements Comparable<RecordEntry> {
    private final PayloadEnvelope record;

    public RecordEntry(PayloadEnvelope record) {
        this.record = record;
    }

    public PayloadEnvelope getRecord() {
        return record;
    }

    public JSONObject getJson() {
        return record.getData();
    }

    public String getName() {
        // The name is an empty string when the event has none; getAlias behaves the same way.
        return getJson().optString(EventBuilder.NAME);
    }

    public String getAlias() {
        return getJson().optString(EventBuilder.SOURCE);
    }

    public void setAlias(String alias) throws JSONException {
        getJson().put(EventBuilder.SOURCE, alias);
    }

    /** Cuts every string of the event to at most {@code limit} characters. */
    public void truncateStrings(int limit) {
        JsonSanitizer.truncateStrings(getJson(), limit);
    }

    @Override
    public int compareTo(RecordEntry other) {
        // Events without a time count as 0 and sort first. Long.compare avoids the overflow that
        // subtracting could cause.
        return Long.compare(getJson().optLong(EventBuilder.TIME), other.getJson().optLong(EventBuilder.TIME));
    }
}
