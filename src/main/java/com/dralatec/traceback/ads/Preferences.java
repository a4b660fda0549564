package com.dralatec.traceback.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** The apps installed on the device, by package name, with the time each was first installed. */
public final class Preferences {
    private final PackageManager packageManager;

    public Preferences(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public List<String> getKeys() {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public boolean contains(String packageName) {
        return getRemainingMillis(packageName) > 0;
    }

    /** The given packages that are installed now. */
    public Iterable<String> getUnexpiredKeys(List<String> packageNames) {
        List<String> installed = new ArrayList<>();
        for (String name : packageNames) {
            if (contains(name)) {
                installed.add(name);
            }
        }
        return installed;
    }

    /** When the package was first installed (ms), or 0 when it is not installed. */
    public long getRemainingMillis(String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
