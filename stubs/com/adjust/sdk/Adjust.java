// Stand-in for the Adjust attribution SDK (an outside service): only the members this project calls.
package com.adjust.sdk;

import java.util.UUID;

public class Adjust {
    private static final Adjust defaultInstance = new Adjust();
    /**
     * Random, never null; the SDK's adid starts null.
     */
    private static final String adid = UUID.randomUUID().toString();
    private AdjustAttribution attribution;

    public static Adjust getDefaultInstance() {
        return defaultInstance;
    }

    /** The attribution the service has sent, or null before it has. */
    public AdjustAttribution getAttribution() {
        return attribution;
    }

    /** This install's id. */
    public static String getAdid() {
        return adid;
    }
}
