/*
 * Forwards every write, flush and listener call to one engine, created with the dispatcher and
 * given the options in the constructor. Each call is skipped while the engine field is null.
 */
package com.oplus.log.dispatch;

import com.oplus.log.DefaultLogEngine;
import com.oplus.log.LogEngine;
import com.oplus.log.core.LogCore;
import com.oplus.log.core.LogOptions;

/**
 * The logs dispatcher hands every call on to the log engine.
 */
public class LogDispatcher implements LogWriter {

    private LogEngine engine = new DefaultLogEngine();

    public LogDispatcher(LogOptions options) {
        engine.setOptions(options);
    }

    @Override
    public final void write(String tag, String msg, byte level, int action) {
        if (engine != null) {
            engine.write(tag, msg, level, action);
        }
    }

    @Override
    public final void flush() {
        if (engine != null) {
            engine.flush();
        }
    }

    @Override
    public final void setListener(LogCore.LogListener listener) {
        if (engine != null) {
            engine.setListener(listener);
        }
    }

}
