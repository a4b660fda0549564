package com.dralatec.traceback.ads;

import java.util.Map;

/** Receives one attribution result: its source, its values and the user id. */
public interface AttributionCallback {
    /**
     * Receives one attribution result: source names where it came from, values its data, and id
     * the user id.
     */
    void onAttribution(String source, Map<String, String> values, String id);
}
