/*
 * Its only behavior beyond a plain View is measuring: when an express ad width in dp is set, it
 * forces its width to that size; otherwise it measures as its parent asks.
 */
package com.lannevel.union.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 模板信息流（样式104）的抽奖条，宽度跟随模板广告的宽度
 */
public class LotteryView extends View {
    private int expressViewWidth;

    public LotteryView(Context context) {
        super(context);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param width 模板广告的宽度（dp）
     */
    public void setExpressViewWidth(int width) {
        this.expressViewWidth = width;
        // Asks for a new measure pass so the new width takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expressViewWidth > 0) {
            // Converts dp to px with rounding; for example, 300 dp at density 2.75 gives 825 px.
            int width = (int) (expressViewWidth * getResources().getDisplayMetrics().density + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
