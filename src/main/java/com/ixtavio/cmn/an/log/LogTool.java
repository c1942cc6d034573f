/*
 * Passes each call straight to android.util.Log at the matching level, with the same tag and
 * message.
 */
package com.ixtavio.cmn.an.log;

import android.util.Log;

public class LogTool {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Also logs the throwable's stack trace with the message.
     */
    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
