/*
 * The contract for a log engine: set options, write leveled messages with an action code, flush,
 * and set a flush listener.
 */
package com.oplus.log;

import com.oplus.log.core.LogCore;
import com.oplus.log.core.LogOptions;

/**
 * The engine behind a {@link com.oplus.log.dispatch.LogDispatcher}.
 */
public interface LogEngine {

    void setOptions(LogOptions options);

    void write(String tag, String msg, byte level, int action);

    void flush();

    void setListener(LogCore.LogListener listener);

}
