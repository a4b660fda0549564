package com.dralatec.traceback.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** The apps installed on the device, by package name, with the time each was first installed. */
public final class InstalledPackages {
    private final PackageManager packageManager;

    public InstalledPackages(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public List<String> getPackageNames() {
        List<String> names = new ArrayList<>();
        // Flag 0 asks for no extra package details.
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public boolean isInstalled(String packageName) {
        // An installed package whose first install time reads 0 counts as not installed.
        return getFirstInstallTime(packageName) > 0;
    }

    /** The given packages that are installed now. */
    public Iterable<String> getInstalled(List<String> packageNames) {
        List<String> installed = new ArrayList<>();
        for (String name : packageNames) {
            if (isInstalled(name)) {
                installed.add(name);
            }
        }
        return installed;
    }

    /** When the package was first installed (ms), or 0 when it is not installed. */
    public long getFirstInstallTime(String packageName) {
        try {
            // An unknown name is not an error; it gives 0.
            return packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
