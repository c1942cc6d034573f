package com.ixtavio.mobad.core.thread;

import com.ixtavio.mob.template.dynamic.engine.executor.ExecutorProvider;

/**
 * Holds no state; all use goes through the static run method.
 */
public class TaskRunner {

    // Runs the task in the background, on the engine's work executor
    public static void run(Runnable task) {
        ExecutorProvider.getWorkExecutor().execute(task);
    }
}
