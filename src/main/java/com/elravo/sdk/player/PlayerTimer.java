/*
 * Repeating task runner on the main thread, used for playback progress.
 */
package com.elravo.sdk.player;

import android.os.Handler;
import android.os.Looper;

/**
 * 播放过程中的定时任务
 */
public class PlayerTimer {

    /**
     * 在主线程按固定间隔执行任务，直到 stop
     */
    public static class ProgressTimer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable task;
        private final long intervalMs;
        private boolean running;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Guards against a tick that runs after stop; returning without reposting ends the
                // chain.
                if (!running) {
                    return;
                }
                task.run();
                // The task is reposted after it runs, so the period is the interval plus the
                // task's own time; the first run comes one interval after start, not at once.
                handler.postDelayed(this, intervalMs);
            }
        };

        public ProgressTimer(Runnable task, long intervalMs) {
            this.task = task;
            this.intervalMs = intervalMs;
        }

        public void start() {
            // A second start would queue a parallel chain of ticks, so it is ignored while the
            // timer is running.
            if (running) {
                return;
            }
            running = true;
            handler.postDelayed(tick, intervalMs);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(tick);
        }
    }
}
