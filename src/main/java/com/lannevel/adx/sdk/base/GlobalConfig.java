package com.lannevel.adx.sdk.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.g.is.DeviceInfo;
import com.g.is.ReportEngine;
import com.lannevel.adx.sdk.AdTool;

/**
 * The app's and the device's facts the exchange and the ad networks are given.
 */
public final class GlobalConfig {

    public static String getPackName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        // The label as the user sees it, loaded through the package manager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's device id, the one the report engine sends.
     */
    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceIdText();
    }

    /**
     * The OAID the report engine was set up with.
     */
    public static String getOAID() {
        ReportEngine engine = ReportEngine.peekInstance();
        // Returns an empty string when there is no engine, no config or no user info.
        if (engine == null || engine.config == null || engine.config.getUserInfo() == null) {
            return "";
        }
        return engine.config.getUserInfo().getOaid();
    }

    public static String getImei() {
        return DeviceInfo.getDeviceId2();
    }

    public static String getAndroidId() {
        return DeviceInfo.getChannelId();
    }

    public static String getMac() {
        // Uses the application context from AdTool rather than a caller's context.
        WifiManager wifiManager = (WifiManager) AdTool.getAdTool().getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Returns an empty string when there is no WifiManager or no connection info.
        return info == null ? "" : info.getMacAddress();
    }
}
