/*
 * Reads the installed version code of two fixed packages and returns it as a decimal string, or
 * null. Each public getter passes a package name to getPackageVersionCode. That method asks
 * getPackageInfo for the PackageInfo and turns versionCode into text. Lookup failures are logged
 * under TAG and come back as null instead of propagating.
 */
package com.elravo.adn.huichuan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

/**
 * 对应Android下华为相关的工具类。
 */
public class HuaweiUtils {

    private static final String TAG = "HWUtil";

    public static String getAppMarketVersionCode(Context context) {
        return getPackageVersionCode(context, "com.huawei.appmarket");
    }

    public static String getHwIdVersionCode(Context context) {
        return getPackageVersionCode(context, "com.huawei.hwid");
    }

    /**
     * Returns null when the package is absent, the context is null, or any exception is thrown.
     * For example, a versionCode of 1200 becomes "1200".
     */
    private static String getPackageVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, packageName);
            if (packageInfo != null) {
                return String.valueOf(packageInfo.versionCode);
            }
        } catch (AndroidRuntimeException ignored) {
            Log.w(TAG, "getVersionCode fail");
        } catch (Exception e) {
            Log.w(TAG, "getVersionCode fail");
        }
        return null;
    }

    /**
     * An empty package name returns null before the context is touched. NameNotFoundException,
     * raised when the package is not installed, is logged separately from other failures.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageInfo packageInfo = null;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "getPackageInfo NameNotFoundException");
            } catch (Exception e) {
                Log.w(TAG, "getPackageInfo Exception");
            }
        }
        return packageInfo;
    }
}
