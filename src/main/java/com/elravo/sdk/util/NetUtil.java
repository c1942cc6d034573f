/*
 * Answers connectivity questions from the active network of the application context, treating a
 * missing context, service or active network as offline.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * Returns null when there is no application context, no ConnectivityManager or no active
     * network.
     */
    private static NetworkInfo getActiveNetwork() {
        Context context = ContextUtil.getApplication();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Unlike isWifiConnected, this is true for an active Wi-Fi network even before it is
     * connected.
     */
    public static boolean isWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
