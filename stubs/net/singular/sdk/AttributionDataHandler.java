// Stand-in for the Singular attribution SDK (an outside service): only the members this project calls.
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject attribution);
}
