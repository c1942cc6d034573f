/*
 * Shares a pool of four worker threads and an executor that runs tasks on the main thread.
 */
package com.ixtavio.mob.template.dynamic.engine.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorProvider {
    private static final ExecutorService WORK_EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            // This always posts, so a task given from the main thread still runs later, not
            // inline.
            MAIN_HANDLER.post(command);
        }
    };

    public static Executor getWorkExecutor() {
        return WORK_EXECUTOR;
    }

    public static Executor getMainExecutor() {
        return MAIN_EXECUTOR;
    }
}
