/*
 * Checks connectivity through ConnectivityManager's active network and records its type in a
 * static field that getNetworkType reads back. Only isConnected refreshes that field, so a type
 * read without a fresh check can be stale.
 */
package com.elravo.adn.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network as last seen by {@link #isConnected(Context)}: connected or not, and of which type
 * (0 none, 1 wifi, 2 mobile, 3 other).
 */
public class NetworkState {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Volatile so a type written on one thread is seen on others; it reads as none until the first
     * check.
     */
    private static volatile int networkType = TYPE_NONE;

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkType = TYPE_NONE;
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            networkType = TYPE_MOBILE;
        } else {
            networkType = TYPE_OTHER;
        }
        return true;
    }

    public static int getNetworkType() {
        return networkType;
    }
}
