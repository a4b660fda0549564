// Stand-in for the Singular attribution SDK (an outside service): only the members this project calls,
// and its "ready" flag, which the SDK reads by reflection.
package net.singular.sdk;

import org.json.JSONObject;

public class Singular {
    private static boolean ready;
    private static JSONObject attribution;
    private static AttributionDataHandler handler;

    /** Keeps the handler; it gets the attribution once the service has sent one. */
    public static void getAttributionData(AttributionDataHandler attributionHandler) {
        handler = attributionHandler;
        if (ready && attribution != null) {
            handler.handle(attribution);
        }
    }
}
