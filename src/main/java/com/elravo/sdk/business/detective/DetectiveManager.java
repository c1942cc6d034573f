/*
 * A process-wide singleton that takes detective events three ways: onEvent and recordEvent only
 * write them to the run log, at debug and info level, while report sends the event's text to the
 * exception log.
 */
package com.elravo.sdk.business.detective;

import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;

/**
 * Takes the detective events: logs what happens, reports anomalies to the exception log.
 */
public class DetectiveManager {

    private static final String TAG = "Noah-Detective";
    private static final DetectiveManager INSTANCE = new DetectiveManager();

    public static DetectiveManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(DetectiveEvent event) {
        RunLog.d(TAG, "event %s", event);
    }

    public void recordEvent(DetectiveEvent event) {
        RunLog.i(TAG, "record %s", event);
    }

    public void report(DetectiveEvent event) {
        NHLogger.sendException("detective " + event);
    }
}
