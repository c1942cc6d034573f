/*
 * Runs a batch of tasks on the cached executor and arms a timeout on the work handler. The tasks
 * pass their result runnables to enqueue. The count and the timeout race, and only the first of
 * them flushes the held results.
 */
package com.elravo.baseutil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a batch of tasks at once and holds back the results they enqueue until every task has enqueued one, or
 * until the timeout has passed; a timeout of 0 or less holds nothing back.
 */
public class TaskRunner {

    private final long timeout;
    private final List<Runnable> pending = new ArrayList<>();
    private int expected;
    private boolean released;

    public TaskRunner(long timeout) {
        this.timeout = timeout;
    }

    public void runAll(List<Runnable> tasks) {
        synchronized (this) {
            // expected and released are set under the lock before any task starts, so an early
            // enqueue already sees this batch's count.
            expected = tasks.size();
            released = timeout <= 0;
        }
        if (timeout > 0) {
            ThreadUtil.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    release();
                }
            }, timeout);
        }
        for (Runnable task : tasks) {
            ThreadUtil.execute(task);
        }
    }

    public void enqueue(Runnable result) {
        boolean runNow;
        synchronized (this) {
            runNow = released;
            if (!runNow) {
                pending.add(result);
                // The result that completes the count is nulled here so that flush runs it along
                // with the others, in arrival order, on this thread.
                if (pending.size() >= expected) {
                    released = true;
                    runNow = true;
                    result = null;
                }
            }
        }
        if (result != null && runNow) {
            result.run();
        } else if (runNow) {
            flush();
        }
    }

    private void release() {
        synchronized (this) {
            // If the count was reached first, the timeout finds released set and returns, so no
            // result runs twice.
            if (released) {
                return;
            }
            released = true;
        }
        flush();
    }

    private void flush() {
        List<Runnable> results;
        synchronized (this) {
            // The list is copied and cleared under the lock, and the results run outside it, so a
            // result that calls back into enqueue does not run while this lock is held.
            results = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : results) {
            r.run();
        }
    }
}
