package com.oplus.log.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Information on the process that writes the logs, and on the device's network.
 */
public final class DeviceInfo {

    /**
     * The name of the current process, or null when it can't be read.
     */
    public static String getProcessInfo() {
        // ActivityThread is reached by reflection because it is not a public API.
        Object name = ReflectUtils.invokeStatic(ReflectUtils.loadClass("android.app.ActivityThread"),
                "currentProcessName", new Class[0], new Object[0]);
        return name == null ? null : name.toString();
    }

    /**
     * The short form of a process name: "main" for the app's main process, else the part after ':'.
     */
    public static String encodeProcess(String processName) {
        // A null or empty name gives "", not "main".
        if (processName == null || processName.length() == 0) {
            return "";
        }
        int index = processName.indexOf(':');
        // "com.example:push" gives "push"; "com.example" gives "main".
        return index < 0 ? "main" : processName.substring(index + 1);
    }

    /**
     * The active network as "type:state" (e.g. "WIFI:CONNECTED"), "none" when there is none,
     * or null when the app's context can't be had.
     */
    public static String getNetworkInfo() {
        Object app = ReflectUtils.invokeStatic(ReflectUtils.loadClass("android.app.ActivityThread"),
                "currentApplication", new Class[0], new Object[0]);
        // This also covers a null result, since instanceof is false for null.
        if (!(app instanceof Context)) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) ((Context) app).getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        return info.getTypeName() + ":" + info.getState();
    }

}
