/*
 * Asked with an event's name and its data, returns a JSON object;
 * IConnectorAdListener.addEventExpander takes one.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

public interface ConnectorEventExpander {
    JSONObject getDataToExpand(String eventName, JSONObject data);
}
