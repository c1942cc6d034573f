/*
 * Throttles whole-file overwrites so that at most one write per minimum interval takes effect. A
 * call made after the interval has passed writes at once. A call made inside the interval
 * schedules a delayed write for the remaining time and replaces any write still pending. One lock
 * guards both the pending task and the last write time, and immediate and delayed writes share it.
 */
package com.elravo.sdk.ruleengine.data;

import com.elravo.baseutil.FileUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;

import java.io.File;

/**
 * 规则数据文件写入工具类
 * 支持延迟写入、写入控频
 */
public class RuleFileWriter {

    private static final String TAG = "RuleEngineFileWriter";

    public static final int DEFAULT_WRITE_INTERVAL = 5000;

    /**
     * 延迟写入任务
     */
    private Runnable pendingWrite;

    private final Object lock = new Object();

    /**
     * 写文件时间间隔
     */
    private int minWriteInterval;

    /**
     * Null until the first write and treated as 0, so the first call always writes immediately.
     */
    private Long lastWriteTime;

    public RuleFileWriter(int minWriteInterval) {
        this.minWriteInterval = minWriteInterval;
        // Only negative values fall back to 5000 ms, and 0 makes every call write at once;
        // setMinWriteInterval stores its value without this check.
        if (minWriteInterval < 0) {
            RunLog.d("Noah-RuleEngine", TAG + " ,init, min write interval is invalid, use default");
            this.minWriteInterval = DEFAULT_WRITE_INTERVAL;
        }
    }

    public void setMinWriteInterval(int interval) {
        RunLog.d("Noah-RuleEngine", TAG + " ,update min write interval: " + interval);
        this.minWriteInterval = interval;
    }

    /**
     * 根据时间间隔决定是否立刻写入，还是延迟写入
     *
     * @param file 要写入的文件
     * @param content 写入内容
     */
    public void tryWriteFile(File file, String content) {
        long currentTime = System.currentTimeMillis();
        synchronized (lock) {
            long lastTime = lastWriteTime != null ? lastWriteTime : 0;
            long interval = currentTime - lastTime;
            RunLog.d("Noah-RuleEngine", TAG + " ,tryWriteFile, name: " + file.getName()
                    + " ,last write time: " + lastTime + " , time since last write: " + interval + " , min interval: " + minWriteInterval);
            // There is one pending task per writer, not per file, so any call cancels it, even a
            // call for another file. With an interval of 5000, calls at 2000 and 4000 ms after a
            // write leave only the second content, written at 5000 ms.
            if (pendingWrite != null) {
                ThreadUtil.removeRunnable(pendingWrite);
                pendingWrite = null;
            }
            if (interval >= minWriteInterval) {
                RunLog.d("Noah-RuleEngine", TAG + " ,tryWriteFile, write file");
                writeFile(file, content);
                lastWriteTime = currentTime;
            } else {
                pendingWrite = createDelayedWriteTask(file, content);
                long delayTime = minWriteInterval - interval;
                RunLog.d("Noah-RuleEngine", TAG + " ,tryWriteFile, delayed write file: " + delayTime);
                ThreadUtil.postDelayed(10, pendingWrite, delayTime);
            }
        }
    }

    private Runnable createDelayedWriteTask(File file, String content) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    writeFile(file, content);
                    lastWriteTime = System.currentTimeMillis();
                }
            }
        };
    }

    private void writeFile(File file, String content) {
        long startTime = System.currentTimeMillis();
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            FileUtil.makeDirs(file.getParentFile());
        }
        // Overwrites rather than appends, in UTF-8, so content must be the whole file; parent
        // directories are created first.
        FileUtil.writeFileWithEncoding(file, content, false, "utf-8");
        RunLog.d("Noah-RuleEngine", "RuleEngineFileWriter ,writeFile, cost: " + (System.currentTimeMillis() - startTime));
    }
}
