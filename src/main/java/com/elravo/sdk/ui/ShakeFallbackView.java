/*
 * Text hint shown when there is no shake strategy. Each attach to a window schedules a hide after
 * showDurationMs. Detaching cancels a hide that has not yet run, so no posted task outlives the
 * view's time in a window.
 */
package com.elravo.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 无摇一摇策略时的兜底提示，展示一段时间后自动隐藏
 */
public class ShakeFallbackView extends TextView {

    private static final String SHAKE_TEXT = "摇一摇查看详情";

    private final long showDurationMs;
    /**
     * The task is kept in a field so that the same Runnable can be both posted and removed.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ShakeFallbackView(Context context, long showDurationMs) {
        super(context);
        this.showDurationMs = showDurationMs;
        setText(SHAKE_TEXT);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(hideTask, showDurationMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
