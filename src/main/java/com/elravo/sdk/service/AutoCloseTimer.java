/*
 * Schedules a single timeout on the UI thread that calls the listener after the slot's configured
 * number of seconds. start first cancels any pending run, so calling it again restarts the
 * countdown, and stop cancels it.
 */
package com.elravo.sdk.service;

import com.elravo.baseutil.ThreadUtil;

/**
 * 听书场景下广告展示一段时间后自动关闭；时长(秒)取广告位配置 noah_auto_close_time，<=0 不关闭
 */
public class AutoCloseTimer {

    public interface TimeoutListener {
        void onTimeout();
    }

    private static final int DEFAULT_CLOSE_SECONDS = 30;

    private final String slotKey;
    private final TimeoutListener listener;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    public AutoCloseTimer(String slotKey, TimeoutListener listener) {
        this.slotKey = slotKey;
        this.listener = listener;
    }

    public void start() {
        stop();
        // Defaults to 30 seconds when the slot has no value; 5 gives a 5000 ms delay, and 0 or
        // less schedules nothing, with the earlier run already cancelled.
        int seconds = AdContextProvider.getAdContext().getServerConfig().getSlotIntConfig(slotKey, "noah_auto_close_time", DEFAULT_CLOSE_SECONDS);
        if (seconds > 0) {
            ThreadUtil.postDelayed(ThreadUtil.THREAD_UI, timeoutTask, seconds * 1000L);
        }
    }

    public void stop() {
        ThreadUtil.removeRunnable(timeoutTask);
    }
}
