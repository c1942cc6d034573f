package com.elravo.baseutil;

import android.os.SystemClock;

/**
 * Milliseconds since the SDK process first asked for the watch.
 */
public class StopWatch {

    private static final StopWatch INSTANCE = new StopWatch();

    /**
     * Taken once, when the class is initialized. elapsedRealtime counts through deep sleep and is
     * not moved by wall-clock changes.
     */
    private final long startTime = SystemClock.elapsedRealtime();

    public static StopWatch getInstance() {
        return INSTANCE;
    }

    public long elapsedMillis() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
