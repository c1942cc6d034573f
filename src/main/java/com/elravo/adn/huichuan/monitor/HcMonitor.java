/*
 * Each registerCallback starts a Verifier, which waits for either of two things: any activity of
 * the app being paused, or the timeout posted on the UI thread. The first one to happen decides
 * the result, ARRIVED or NOT_ARRIVED. finish then removes the Verifier from PENDING, the UI thread
 * and the lifecycle dispatcher, and reports once.
 */
package com.elravo.adn.huichuan.monitor;

import android.app.Activity;

import com.elravo.api.monitor.NoahMonitor;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.ActivityLifecycleDispatcher;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 校验汇川广告调起外部 app（微信小程序、微信原生落地页）是否到达：调起后 VERIFY_TIMEOUT_MS 内本 app 的页面被暂停（外部 app
 * 到了前台）即为到达，否则为未到达；结果连同调起时的返回码回调给 {@link NoahMonitor.ResultVerifyCallback}
 */
public class HcMonitor {

    private static final String TAG = "HcMonitor";

    public static final int ARRIVED = 1;
    public static final int NOT_ARRIVED = 0;

    static final long VERIFY_TIMEOUT_MS = 3000;

    // 校验中的回调：生命周期分发只弱引用持有监听者
    private static final Set<Verifier> PENDING = new CopyOnWriteArraySet<>();

    /**
     * @param callback 校验结果回调
     * @param extra    结果中带回的信息，可为空
     */
    public static void registerCallback(NoahMonitor.ResultVerifyCallback callback, Object extra) {
        // A null callback registers nothing, so no timeout or listener is set up.
        if (callback == null) {
            return;
        }
        // A null extra becomes an empty message; any other value is turned into its string form.
        Verifier verifier = new Verifier(callback, extra == null ? "" : String.valueOf(extra));
        PENDING.add(verifier);
        ActivityLifecycleDispatcher.getInstance().addListener(verifier);
        ThreadUtil.postDelayed(ThreadUtil.THREAD_UI, verifier, VERIFY_TIMEOUT_MS);
    }

    private static class Verifier extends ActivityLifecycleDispatcher.LifecycleListener implements Runnable {
        private final NoahMonitor.ResultVerifyCallback callback;
        private final String message;
        /**
         * Guarded by the instance lock, so when a pause and the timeout race, only the first
         * reaches the callback.
         */
        private boolean done;

        Verifier(NoahMonitor.ResultVerifyCallback callback, String message) {
            this.callback = callback;
            this.message = message;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Any paused activity counts as arrival, not only a particular one.
            finish(ARRIVED);
        }

        @Override
        public void run() {
            finish(NOT_ARRIVED);
        }

        private void finish(int arrivedCode) {
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            // Dropping the PENDING entry here releases the strong reference that kept the Verifier
            // alive while only the dispatcher referred to it.
            PENDING.remove(this);
            ThreadUtil.removeRunnable(this);
            ActivityLifecycleDispatcher.getInstance().removeListener(this);
            RunLog.i(TAG, "verify result, init code: " + callback.getSchemeCallResCode() + " arrived: " + arrivedCode);
            // The callback gets its own scheme call result code back, alongside the arrival code
            // and the message.
            callback.onResult(callback.getSchemeCallResCode(), arrivedCode, message);
        }
    }
}
