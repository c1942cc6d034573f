package com.elravo.adn.base.utils;

import android.content.Context;

/**
 * Whether the device is online, and on wifi, as {@link NetworkState} sees it.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return NetworkState.isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        // isConnected runs first so that the type read next is refreshed.
        return NetworkState.isConnected(context) && NetworkState.getNetworkType() == NetworkState.TYPE_WIFI;
    }
}
