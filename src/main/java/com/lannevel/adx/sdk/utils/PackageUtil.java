/*
 * Eager singleton whose three methods all return the same result: a new list of package names from
 * PackageManager, which callers may change freely.
 */
package com.lannevel.adx.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages installed on the device.
 */
public final class PackageUtil {
    private static final PackageUtil instance = new PackageUtil();

    public static PackageUtil getInstance() {
        return instance;
    }

    public List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        // Flag 0 asks for no extra package details; on Android 11 and later the list covers only
        // packages visible to this app.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public List<String> getPackageNames(Context context) {
        return getInstalledPackages(context);
    }

    public List<String> getInstalledPackageNames(Context context) {
        return getInstalledPackages(context);
    }
}
