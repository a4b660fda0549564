// Stand-in for the AppsFlyer attribution SDK (an outside service): only the members this project calls.
package com.appsflyer;

import android.content.Context;

import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String uid = UUID.randomUUID().toString();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        // Stored but never called, unlike the SDK.
        this.conversionListener = listener;
    }
}
