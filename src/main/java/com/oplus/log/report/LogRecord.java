/*
 * Holds one log event: a name, a payload of any type, a severity byte, the thread name and
 * optional extras. The constructor stamps the creation time from System.currentTimeMillis().
 */
package com.oplus.log.report;

import com.oplus.log.dispatch.base.LogWriterBase;

import java.util.HashMap;

public final class LogRecord {
    public String name;
    public Object data;
    public byte type;
    public long timestamp;
    public String threadName;
    public HashMap<String, String> extras;

    private LogWriterBase config = null;

    public LogRecord(String name, Object data,
                     byte type, String threadName,
                     HashMap<String, String> extras) {
        this.name = name;
        this.data = data;
        this.type = type;
        this.timestamp = System.currentTimeMillis();
        this.threadName = threadName;
        this.extras = extras;
    }

    private Boolean enabled = null;

}
