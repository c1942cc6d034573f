package com.oplus.log.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Information on the device's network.
 */
public final class DeviceInfo2 {

    /**
     * The active network as "type:state" (e.g. "WIFI:CONNECTED"), "none" when there is none,
     * or null when the app's context can't be had.
     */
    public static String getNetworkInfo() {
        Object app = ReflectUtils.invokeStatic(ReflectUtils.loadClass("android.app.ActivityThread"),
                "currentApplication", new Class[0], new Object[0]);
        if (!(app instanceof Context)) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) ((Context) app).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        return info.getTypeName() + ":" + info.getState();
    }

}
