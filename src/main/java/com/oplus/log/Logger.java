package com.oplus.log;

/**
 * A log channel: prints a message of a given level.
 */
public interface Logger {

    /**
     * DefaultLogEngine always passes true for enabled.
     */
    void verbose(String tag, String msg, boolean enabled);

    void debug(String tag, String msg, boolean enabled);

    void info(String tag, String msg, boolean enabled);

    void warn(String tag, String msg, boolean enabled);

    void error(String tag, String msg, boolean enabled);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);

}
