/*
 * Frame layout that polls its own visibility while attached to a window. The first check runs at
 * once and misses repeat every 1000 ms, until ViewVisibilityUtil.isVisible with threshold 50
 * passes; then polling stops and ViewShowListener.onViewShown is called. Detaching stops the poll
 * and reattaching starts a fresh one, so the listener can fire again after a reattach. Touches are
 * first offered to a BaseDecorator, which can consume a held press in the top-left corner.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elravo.sdk.util.ViewVisibilityUtil;

/**
 * 在可见面积达到一半时回调一次曝光
 */
public class ExposureLayout extends FrameLayout {
    private static final long checkIntervalMs = 1000;
    private Handler mHandler;
    private ExposureCheckTask exposureTask;
    private boolean checking = false;
    private ViewShowListener viewShowListener;
    private BaseDecorator decorator = new BaseDecorator();

    public ExposureLayout(Context context) {
        super(context);
    }

    public ExposureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewShowListener(ViewShowListener listener) {
        viewShowListener = listener;
    }

    public void setBaseViewListener(BaseDecorator.TouchTimeoutListener listener) {
        decorator.setBaseViewListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startExposureCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopExposureCheck();
    }

    /**
     * The checking flag keeps a second start from queuing a parallel task. The Handler is created
     * on first use on the calling thread's looper, which for attach callbacks is the UI thread.
     */
    private void startExposureCheck() {
        if (!checking) {
            checking = true;
            if (mHandler == null) {
                mHandler = new Handler();
            }
            exposureTask = new ExposureCheckTask();
            mHandler.post(exposureTask);
        }
    }

    private void stopExposureCheck() {
        if (checking) {
            checking = false;
            if (exposureTask != null) {
                mHandler.removeCallbacks(exposureTask);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the decorator returns true the event is consumed before any child sees it.
        if (decorator.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private class ExposureCheckTask implements Runnable {
        @Override
        public void run() {
            // stopExposureCheck runs before the listener, so no task is left pending once the view
            // counts as shown; on a miss the same task reposts itself.
            if (ViewVisibilityUtil.isVisible(ExposureLayout.this, 50)) {
                stopExposureCheck();
                if (viewShowListener != null) {
                    viewShowListener.onViewShown();
                }
            } else {
                mHandler.postDelayed(this, checkIntervalMs);
            }
        }
    }

    public interface ViewShowListener {
        void onViewShown();
    }

}
