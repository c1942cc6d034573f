/*
 * Draws a progress ring as a translucent white stroked arc that starts at twelve o'clock and
 * sweeps clockwise. setProgress stores the new value and invalidates the view so onDraw redraws
 * the arc.
 */
package com.lannevel.union.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View {
    private Paint paint;
    private float progress = 0;
    /**
     * Stroke width in raw pixels, not dp. It is also the inset of the arc's bounds, so the stroke
     * is not clipped at the view edges.
     */
    private float strokeWidth = 5;
    private int color = Color.argb(230, 255, 255, 255);
    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height);
        // Progress is read as a percentage with no clamping: 25 gives a 90 degree sweep and 100
        // gives a full circle.
        float sweep = (progress / 100) * 360; // 将进度转换为角度
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth), -90, sweep, false, paint); // -90 是起始角度，让画圈从顶部开始
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate(); // 强制视图重绘
    }

}
