/*
 * Thin Log wrappers that build each message with String.format through one guarded helper.
 */
package com.elravo.logger.util;

import android.util.Log;

/**
 * Run log with String.format messages.
 */
public class RunLog {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, String format, Throwable t, Object... args) {
        Log.e(tag, format(format, args), t);
    }

    private static String format(String format, Object... args) {
        // With no args the format is logged as is, so a literal % needs no escaping. A null format
        // logs "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            // A bad pattern or arguments that do not match it fall back to the raw format instead
            // of throwing.
            return format;
        }
    }
}
