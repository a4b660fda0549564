// Stand-in for the AppsFlyer attribution SDK (an outside service): only the members this project calls.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();
    private String referrer;

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    /** The install referrer the service has received, or null. */
    public String getReferrer(Context context) {
        return referrer;
    }
}
