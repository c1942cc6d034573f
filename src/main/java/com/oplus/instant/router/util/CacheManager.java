package com.oplus.instant.router.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CacheManager {
    /**
     * The version code of the quick-app platform, or 0 when it is not installed.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for the basic package info only.
            PackageInfo info = context.getPackageManager().getPackageInfo(RequestExecutor.PLATFORM_PACKAGE, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A platform that is not installed reports 0, the same as a version code of 0.
            return 0;
        }
    }
}
