/*
 * Runs one shared countdown that reports the remaining whole seconds on each tick and signals the
 * final second and the finish; starting a new countdown cancels the one in progress.
 */
package com.lannevel.union.sdk.utils;

import android.os.CountDownTimer;

/**
 * 全屏视频奖励倒计时，每秒回调剩余秒数
 */
public class CountdownHelper {
    private static final CountdownHelper instance = new CountdownHelper();
    private CountDownTimer timer;

    public static CountdownHelper getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two concurrent starts cannot leave two timers running.
     */
    public synchronized void startCountdownTime(long millis, final CountTimeCallback callback) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 4300 ms left reports 5, and 400 ms reports 1, which also triggers
                // onTickCallbackLastTime.
                int seconds = (int) Math.ceil(millisUntilFinished / 1000d);
                if (callback != null) {
                    callback.onTickCallback(seconds);
                    if (seconds <= 1) {
                        callback.onTickCallbackLastTime();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinishCallback();
                }
            }
        };
        timer.start();
    }

    public interface CountTimeCallback {
        void onTickCallback(int num);

        void onTickCallbackLastTime();

        void onFinishCallback();
    }
}
