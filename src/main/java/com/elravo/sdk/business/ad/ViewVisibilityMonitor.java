/*
 * Polls a view on the creating thread's Handler and fires a callback once the view has been seen
 * visible on two consecutive checks, then shuts itself down. Attaching the view to a window
 * restarts polling, and detaching cancels it. stop cancels polling, drops the callback and
 * unregisters the attach listener, so a stopped monitor never fires.
 */
package com.elravo.sdk.business.ad;

import android.os.Handler;
import android.view.View;

import com.elravo.sdk.util.ViewVisibilityUtil;

public class ViewVisibilityMonitor {
    public static final long DEFAULT_CHECK_INTERVAL = 100L;

    private Handler mHandler;
    private View attachedView;
    private View.OnAttachStateChangeListener attachListener;
    private ShowCallback callback;
    /**
     * A checkTime of 0 or less keeps this 100 ms default.
     */
    private long checkIntervalMs = DEFAULT_CHECK_INTERVAL;
    private VisibilityCheckTask checkTask;

    public ViewVisibilityMonitor(View view, long checkTime, ShowCallback callback) {
        this.callback = callback;
        this.mHandler = new Handler();
        this.attachedView = view;
        if (view != null) {
            this.attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Each attach starts a fresh task whose wasVisible is false, so two more
                    // visible checks are needed.
                    start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (checkTask != null) {
                        mHandler.removeCallbacks(checkTask);
                    }
                    checkTask = null;
                }
            };
            this.attachedView.addOnAttachStateChangeListener(attachListener);
        }
        if (checkTime > 0) {
            this.checkIntervalMs = checkTime;
        }
    }

    public void start() {
        if (checkTask != null) {
            mHandler.removeCallbacks(checkTask);
        }
        // Replacing the task resets the two-check sequence; the first check runs on the next
        // handler turn.
        checkTask = new VisibilityCheckTask();
        mHandler.post(checkTask);
    }

    public void stop() {
        if (checkTask != null) {
            mHandler.removeCallbacks(checkTask);
        }
        checkTask = null;
        callback = null;
        if (attachedView != null && attachListener != null) {
            attachedView.removeOnAttachStateChangeListener(attachListener);
        }
        attachListener = null;
        attachedView = null;
    }

    private class VisibilityCheckTask implements Runnable {
        private boolean wasVisible;

        @Override
        public void run() {
            boolean isVisible = ViewVisibilityUtil.isVisible(attachedView, 0);

            // 连续两次检测均可见时回调曝光
            if (isVisible && wasVisible) {
                if (callback != null) {
                    callback.onViewShown();
                }
                stop();
                return;
            }

            // With a 100 ms interval, a visible first check sets this, and another visible check
            // 100 ms later fires the callback; any hidden check in between restarts the pair.
            wasVisible = isVisible;
            mHandler.postDelayed(this, checkIntervalMs);
        }
    }

    public interface ShowCallback {
        void onViewShown();
    }
}
