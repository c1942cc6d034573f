/*
 * Declares the contract for writing tagged, levelled log entries, flushing them and setting a
 * listener.
 */
package com.oplus.log.dispatch;

import com.oplus.log.core.LogCore;

/**
 * The component to write logs.
 */
public interface LogWriter {

    void write(String tag, String msg, byte level, int action);

    void flush();

    void setListener(LogCore.LogListener listener);

}
