package com.elravo.adn.base.utils;

import android.util.Log;

/**
 * Log lines of the ADN side, written to logcat under the caller's tag.
 */
public class AdnLogger {

    /**
     * throwable may be null. Then only the message is logged.
     */
    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }
}
