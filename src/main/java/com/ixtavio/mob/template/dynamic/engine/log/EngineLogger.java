/*
 * The sink that EngineLog forwards to. The host implements its levels, including one debug
 * overload that takes only a throwable.
 */
package com.ixtavio.mob.template.dynamic.engine.log;

public interface EngineLogger {
    void debug(String tag, String msg);

    void debug(String tag, String msg, Throwable tr);

    void debug(String tag, Throwable tr);

    void verbose(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);
}
