package com.oplus.log;

import com.oplus.log.core.LogCore;
import com.oplus.log.core.LogOptions;
import com.oplus.log.format.LogJsonFormatter;
import com.oplus.log.logger.LogSink;
import com.oplus.log.report.LogRecord;

/**
 * The log engine: prints each record on the loggers of its options and keeps it, formatted as JSON,
 * for the log file. It is also the sink of the monitors (crashes, network changes).
 */
public class DefaultLogEngine implements LogEngine, LogSink {

    /**
     * The action that writes the record to the file at once; any other action keeps it until {@link #flush()}.
     */
    public static final int ACTION_WRITE_NOW = 1;

    private final LogJsonFormatter formatter = new LogJsonFormatter();

    private LogOptions options;

    private LogCore core;

    private LogCore.LogListener listener;

    @Override
    public void setOptions(LogOptions options) {
        // setOptions must be called before write or flush, which use options and core.
        this.options = options;
        LogConfig.set(options.isEnabled(), options.isDebug());
        // Each call starts a new core, so lines the old core had not flushed are dropped.
        core = new LogCore(options.getLogDir());
        // A listener set earlier carries over to the new core.
        core.setListener(listener);
    }

    @Override
    public void write(String tag, String msg, byte level, int action) {
        // Each logger gets every record, whatever the level.
        for (Logger logger : options.getLoggers()) {
            print(logger, tag, msg, level);
        }
        core.append(formatter.format(tag, msg, level));
        if (action == ACTION_WRITE_NOW) {
            // Any action other than ACTION_WRITE_NOW leaves the line kept until a flush.
            core.flush();
        }
    }

    @Override
    public void flush() {
        core.flush();
    }

    @Override
    public void setListener(LogCore.LogListener listener) {
        this.listener = listener;
        if (core != null) {
            core.setListener(listener);
        }
    }

    @Override
    public void enqueue(LogRecord record) {
        // Monitor records passed to enqueue use action 0, so they wait for a flush;
        // write(LogRecord) writes at once.
        write(record.name, String.valueOf(record.data), record.type, 0);
    }

    @Override
    public void write(LogRecord record) {
        write(record.name, String.valueOf(record.data), record.type, ACTION_WRITE_NOW);
    }

    private static void print(Logger logger, String tag, String msg, byte level) {
        // Levels 1 to 5 map to verbose through error. Other levels are not printed but are still
        // kept for the file.
        switch (level) {
            case 1:
                logger.verbose(tag, msg, true);
                break;
            case 2:
                logger.debug(tag, msg, true);
                break;
            case 3:
                logger.info(tag, msg, true);
                break;
            case 4:
                logger.warn(tag, msg, true);
                break;
            case 5:
                logger.error(tag, msg, true);
                break;
            default:
                break;
        }
    }

}
