/*
 * Catches uncaught exceptions for the whole process and turns each stack trace into a severity-5
 * "crash_info" record written to the sink. It then passes the exception on to the default handler
 * that was in place before. Call install before any crash, because install saves that earlier
 * handler and puts this one in its place.
 */
package com.oplus.log.report.monitor;

import android.content.Context;

import com.oplus.log.logger.LogSink;
import com.oplus.log.report.LogRecord;

import java.io.PrintWriter;
import java.io.StringWriter;

// catch exception
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private LogSink sink;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(LogSink sink) {
        this.sink = sink;
    }

    /**
     * capture exception
     */
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // With no sink this returns at once, so the earlier handler is not called either.
        if (sink == null) {
            return;
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.close();
        String exceptionInfo = writer.toString();

        LogRecord record = new LogRecord("crash_info",
                exceptionInfo, (byte) 5,
                t.getName(), null);
        sink.write(record);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * set DefaultUncaughtExceptionHandler
     */
    public final void install(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
