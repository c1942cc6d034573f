package com.elravo.logger;

import android.util.Log;

/**
 * The SDK's exception log: exceptions that the SDK catches and goes on from.
 */
public class NHLogger {

    private static final String TAG = "Noah-Exception";

    public static void sendException(Throwable t) {
        // The message is the throwable's toString, or "null" for a null t, and the stack trace
        // follows it.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void sendException(String message) {
        Log.e(TAG, message);
    }
}
