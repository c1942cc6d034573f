/*
 * Reports an ad_show_app_installed event carrying the package name when that package has a launch
 * intent on the device; it does nothing without a context or a package name.
 */
package com.lannevel.union.sdk.intercept;

import android.content.Context;
import android.text.TextUtils;

import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.AdUnionTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 激励/全屏广告曝光时检查被推广的应用是否已装在设备上：已安装时广告的点击会直接拉起该应用，曝光时上报
 */
public final class ActivityGuard {

    public static void prepare(String packageName) {
        Context context = AdUnionTool.getAdTool().getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // A non-null launch intent means the package is installed and can be launched.
        if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            Map<String, String> params = new HashMap<>();
            params.put("pkg_name", packageName);
            ReportHandler.onEvent("ad_show_app_installed", params);
        }
    }
}
