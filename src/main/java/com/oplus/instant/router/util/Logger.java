/*
 * Wraps android.util.Log behind a static flag that starts off and can only be turned on by
 * enable(). Info and debug lines are dropped while it is off, error lines are always written, and
 * logging a non-null throwable writes a debug line as well as an error line whatever the flag.
 */
package com.oplus.instant.router.util;

import android.util.Log;

public class Logger {
    private static boolean enabled = false;

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logThrowableWithMessage(String tag, String msg, Throwable throwable) {
        String error = null;
        if (throwable != null) {
            String detail;
            // the full stack trace is only written when logging is enabled
            if (enabled) {
                detail = msg + "##Throwable##" + Log.getStackTraceString(throwable);
            } else {
                detail = msg + throwable.getMessage();
            }
            // This debug line bypasses the flag, so it is written even when logging is off.
            Log.d(tag, detail);
        } else {
            error = "throwable is null";
        }
        Logger.error(tag, msg + error);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        logThrowableWithMessage(tag, "", throwable);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
