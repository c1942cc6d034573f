/*
 * Process-wide static flags that any code can read. In this class only checkWifiProxy writes one
 * of them, isWifiProxy, and it overwrites that flag on every call.
 */
package com.lannevel.adx.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.text.TextUtils;

/**
 * The device's security facts that ad events report.
 */
public final class DeviceSecurityUtils {
    public static boolean isUserUsbDebug;
    public static int serviceCounts;
    public static boolean isHook;
    public static boolean isEmulator;
    public static boolean isRunningInVirtualApk;
    public static boolean isWifiProxy;
    public static boolean isVPN;
    public static boolean isXposedExistAndDisableIt;
    public static boolean isRoot;

    /**
     * Whether the network goes through a proxy.
     */
    public static boolean checkWifiProxy(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = manager == null ? null : manager.getDefaultProxy();
        isWifiProxy = proxy != null && !TextUtils.isEmpty(proxy.getHost()) && proxy.getPort() != -1;
        return isWifiProxy;
    }
}
