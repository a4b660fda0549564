/*
 * Static cache of device facts filled in by callers: updateBatteryInfo reads a battery intent,
 * updateScreenMetrics reads an activity's display, and getDeviceId loads or creates the install
 * id. Getters return whatever was stored last, so before that they give -1, null or "".
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.UUID;

/** The device facts the SDK sends: its id, battery, screen, and the current activity. */
public final class DeviceInfoCollector {
    static final String PREFS = "traceback_device";
    static final String KEY_ID = "device_id";
    private static volatile String deviceId;
    /**
     * -1 means no usable battery intent has been seen yet.
     */
    private static int batteryPercent = -1;
    private static DisplayMetrics screenMetrics;
    /**
     * A weak reference, so a finished activity can still be collected; it starts empty.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void updateBatteryInfo(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras (-1) or a zero scale keep the last value; level 45 over scale 50 gives 45
        // * 100 / 50 = 90, and integer division drops any fraction.
        if (level >= 0 && scale > 0) {
            batteryPercent = level * 100 / scale;
        }
    }

    public static int getBatteryPercent() {
        return batteryPercent;
    }

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static void updateScreenMetrics(Activity current) {
        // Also records the activity as the current one.
        screenMetrics = current.getResources().getDisplayMetrics();
        setActivity(current);
    }

    public static DisplayMetrics getScreenMetrics() {
        return screenMetrics;
    }

    /** The id of this install, made once and kept; reads storage, so not on the main thread. */
    public static synchronized String getDeviceId(Context context) {
        // Synchronized, so only the first caller reads or creates the id; volatile lets
        // getKnownDeviceId see it without the lock.
        if (deviceId == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is on disk before it is returned; this is
                // why the method must stay off the main thread.
                prefs.edit().putString(KEY_ID, id).commit();
            }
            // Cached for the process, so later calls skip storage.
            deviceId = id;
        }
        return deviceId;
    }

    /** The id once {@link #getDeviceId} has run, else "". */
    static String getKnownDeviceId() {
        return deviceId != null ? deviceId : "";
    }
}
