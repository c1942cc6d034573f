package com.oplus.log.core;

import com.oplus.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a log engine: where the log file goes, the loggers that print each record, and the switches.
 */
public class LogOptions {

    private final String logDir;

    private final List<Logger> loggers = new ArrayList<>();

    /**
     * Logging is enabled by default and debug is off.
     */
    private boolean enabled = true;

    private boolean debug = false;

    public LogOptions(String logDir) {
        this.logDir = logDir;
    }

    public LogOptions addLogger(Logger logger) {
        loggers.add(logger);
        return this;
    }

    public LogOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LogOptions setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getLogDir() {
        return logDir;
    }

    /**
     * The live list is returned. DefaultLogEngine reads it on each write, so loggers added later
     * are printed to as well.
     */
    public List<Logger> getLoggers() {
        return loggers;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebug() {
        return debug;
    }

}
