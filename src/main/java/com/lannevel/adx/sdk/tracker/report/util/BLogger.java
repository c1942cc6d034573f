/*
 * Passes messages to android Log only when AdTool reports debug mode, unless the three-argument d
 * or e is called with force true. The two-argument forms pass false, and i has no forced form. The
 * debug flag is read on every call and never cached here.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;

/**
 * The SDK's log: written in debug mode, or always when the caller forces it.
 */
public final class BLogger {

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean force) {
        if (force || AdTool.getAdTool().isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, false);
    }

    public static void e(String tag, String msg, boolean force) {
        if (force || AdTool.getAdTool().isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (AdTool.getAdTool().isDebug()) {
            Log.i(tag, msg);
        }
    }
}
