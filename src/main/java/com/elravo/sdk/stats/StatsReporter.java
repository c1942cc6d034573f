package com.elravo.sdk.stats;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.common.model.StatsEvent;

/**
 * Writes each tracked stats event to the run log.
 */
public class StatsReporter {

    private static final String TAG = "Noah-Stat";

    public static void report(StatsEvent event) {
        if (event != null) {
            // Logged at debug level through the event's string form; null events are skipped.
            RunLog.d(TAG, "%s", event);
        }
    }
}
