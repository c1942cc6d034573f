/*
 * Sends negative-feedback messages to the run log at debug level under the shared Noah-Negative
 * tag.
 */
package com.elravo.sdk.business.negative;

import com.elravo.logger.util.RunLog;

/**
 * 负反馈模块日志
 */
public class NegativeLogger {

    private static final String TAG = "Noah-Negative";

    public static void log(String msg) {
        RunLog.d(TAG, msg);
    }
}
