package com.oplus.log.logger;

import com.oplus.log.report.LogRecord;

/**
 * Log sink. Receives {@link LogRecord}s.
 */
public interface LogSink {

    /**
     * NetworkReceiver calls enqueue from a worker thread. CrashHandler calls write.
     */
    void enqueue(LogRecord record);

    void write(LogRecord record);
}
