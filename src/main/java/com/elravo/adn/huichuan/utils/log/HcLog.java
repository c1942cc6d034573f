package com.elravo.adn.huichuan.utils.log;

import android.util.Log;

/**
 * Log lines of the Huichuan ad network, written to logcat under the caller's tag.
 */
public class HcLog {

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text "null", because Log rejects a null
        // message.
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
