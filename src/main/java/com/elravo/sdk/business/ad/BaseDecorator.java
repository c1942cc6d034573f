/*
 * Watches touches inside a 150 by 150 pixel square at the owning view's top-left corner. When
 * AdCollectHelper reports enabled and a press there is held for 10000 ms, it marks the gesture as
 * intercepted and notifies a TouchTimeoutListener. The owning view passes dispatchTouchEvent here
 * first and consumes the event when true comes back.
 */
package com.elravo.sdk.business.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.elravo.dev.AdCollectHelper;
import com.elravo.logger.util.RunLog;

/**
 * 在左上角区域长按超时后拦截触摸事件并回调监听者
 */
public class BaseDecorator {

    private final static class TouchInterceptor {

        private final static float xLimit = 150;
        private final static float yLimit = 150;
        private final static int interceptTimeoutMs = 10000;
        private Handler mHandler;
        private boolean intercepted = false;
        private TouchTimeoutListener listener;

        public void setBaseViewListener(TouchTimeoutListener listener) {
            this.listener = listener;
        }

        /**
         * Posted on the main looper. Exceptions thrown by the listener are caught and printed, so
         * they do not escape the posted task.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                intercepted = true;
                if (listener != null) {
                    try {
                        listener.onTouchTimeout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        public TouchInterceptor() {
            mHandler = new Handler(Looper.getMainLooper());
        }

        public boolean isInterceptEnabled() {
            return AdCollectHelper.isEnabled();
        }

        /**
         * Only an up or cancel event can return true, and only after the timeout has fired.
         * Example: down at (20, 30), held 10 s, the task sets intercepted, then the up returns
         * true and is swallowed. Events outside the square, or any event while disabled, return
         * false at once.
         */
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getX() > xLimit || ev.getY() > yLimit) {
                return false;
            }
            if (!isInterceptEnabled()) {
                RunLog.i(TAG, "enableIntercept");
                return false;
            }
            // Each down clears the flag and schedules the timeout. An up or cancel before 10000 ms
            // cancels it, leaving intercepted false.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                intercepted = false;
                mHandler.postDelayed(timeoutTask, interceptTimeoutMs);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(timeoutTask);
                return intercepted;
            }
            return false;
        }
    }

    public interface TouchTimeoutListener {
        public void onTouchTimeout();
    }

    private final TouchInterceptor touchInterceptor;
    public static final String TAG = "BaseDecorator";

    public BaseDecorator() {
        touchInterceptor = new TouchInterceptor();
    }

    public void setBaseViewListener(TouchTimeoutListener listener) {
        touchInterceptor.setBaseViewListener(listener);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchInterceptor.dispatchTouchEvent(ev);
    }

}
