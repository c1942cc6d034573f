/*
 * Buffers formatted log lines in memory and, on flush, appends them all to one file in the given
 * directory. append and flush share the instance lock, so lines added during a flush wait until it
 * ends. After a successful write, the buffer is cleared and the listener, if one is set, is told
 * the file and the line count.
 */
package com.oplus.log.core;

import com.oplus.log.LogConfig;
import com.oplus.log.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the formatted log lines and appends them to the log file on flush.
 */
public class LogCore {

    public interface LogListener {

        void onFlushed(File file, int count);

    }

    public static final String FILE_NAME = "oplus_log.txt";

    private final List<String> lines = new ArrayList<>();

    private final String logDir;

    private LogListener listener;

    public LogCore(String logDir) {
        this.logDir = logDir;
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public synchronized void append(String line) {
        lines.add(line);
    }

    /**
     * Appends the kept lines to the log file; they stay kept when the file can't be written.
     */
    public synchronized boolean flush() {
        // An empty buffer counts as success; it neither touches the file nor calls the listener.
        if (lines.isEmpty()) {
            return true;
        }
        File dir = FileUtils.ensureDir(logDir);
        File file = dir == null ? null : FileUtils.createFile(new File(dir, FILE_NAME).getPath());
        if (file == null) {
            return false;
        }
        FileWriter writer = null;
        try {
            // The true flag opens in append mode, so lines from earlier flushes stay in the file.
            writer = new FileWriter(file, true);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            if (LogConfig.isDebug()) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore exception
                }
            }
        }
        // The count is taken before clearing, so three buffered lines give onFlushed(file, 3).
        int count = lines.size();
        lines.clear();
        if (listener != null) {
            listener.onFlushed(file, count);
        }
        return true;
    }

}
