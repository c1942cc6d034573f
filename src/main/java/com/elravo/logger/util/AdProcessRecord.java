/*
 * Keeps one record per process id in a shared map. getProcess creates or reuses a record, start
 * stamps the time, and end removes the record and logs the cost.
 */
package com.elravo.logger.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * How long each ad load process takes, from start() to end(), written to the run log.
 */
public class AdProcessRecord {

    private static final String TAG = "Noah-Process";
    private static final Map<String, AdProcessRecord> RECORDS = new HashMap<>();

    private final String processId;
    /**
     * This is 0 until start runs, so end without start logs the time since boot as the cost.
     */
    private long startTime;

    private AdProcessRecord(String processId) {
        this.processId = processId;
    }

    public static AdProcessRecord getProcess(String processId) {
        synchronized (RECORDS) {
            AdProcessRecord record = RECORDS.get(processId);
            if (record == null) {
                record = new AdProcessRecord(processId);
                RECORDS.put(processId, record);
            }
            return record;
        }
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        RunLog.d(TAG, "process %s start", processId);
    }

    public void end() {
        synchronized (RECORDS) {
            // Removing the record on end means the next getProcess for this id starts a fresh one.
            RECORDS.remove(processId);
        }
        RunLog.d(TAG, "process %s end, cost %d ms", processId, SystemClock.elapsedRealtime() - startTime);
    }
}
