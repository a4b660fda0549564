/*
 * Builds the device part of each upload: describe() joins the app key held in the
 * EncryptedValueHolder, the package name, OS release and model with the battery and screen values
 * DeviceInfoCollector last cached.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/** Describes the app and device in each upload; its source id is the device id. */
public final class DeviceInfo {
    private final Context context;
    private final EncryptedValueHolder holder;

    public DeviceInfo(Context context, EncryptedValueHolder holder) {
        // Only the application context is kept, so this object never holds on to an activity.
        this.context = context.getApplicationContext();
        this.holder = holder;
    }

    public String getSourceId() {
        // Reads storage never; it is "" until DeviceInfoCollector.getDeviceId has run once.
        return DeviceInfoCollector.getKnownDeviceId();
    }

    JSONObject describe() throws JSONException {
        JSONObject info = new JSONObject()
                .put("app_key", holder.getValue())
                .put("package", context.getPackageName())
                .put("os", Build.VERSION.RELEASE)
                .put("model", Build.MODEL)
                .put("battery", DeviceInfoCollector.getBatteryPercent());
        DisplayMetrics metrics = DeviceInfoCollector.getScreenMetrics();
        // The screen key is left out until updateScreenMetrics has run, e.g. 1080 by 2400 pixels
        // gives "1080x2400".
        if (metrics != null) {
            info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        }
        return info;
    }
}
