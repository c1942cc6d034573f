/*
 * Thin wrappers over logcat: info or debug lines under a caller's tag, or info lines under the
 * fixed tag LogUtils.
 */
package com.appbox.baseutils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
