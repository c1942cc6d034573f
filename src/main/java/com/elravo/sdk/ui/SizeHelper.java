/*
 * Computes a view size from a width-to-height ratio. onMeasure stores the result and getWidth and
 * getHeight return it, so the getters are only meaningful after onMeasure has run. With a usable
 * width, the height is the width divided by the ratio. Otherwise the default size is used.
 */
package com.elravo.sdk.ui;

import android.view.View;

/**
 * 按宽高比计算视图尺寸：宽度确定时高度 = 宽 / 比例，否则用默认尺寸
 */
public class SizeHelper {

    private final int defaultWidth;
    private final int defaultHeight;
    private double aspectRatio;
    private int width;
    private int height;

    public SizeHelper(int defaultWidth, int defaultHeight, double aspectRatio) {
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Zero or negative ratios are ignored. The constructor, however, stores whatever ratio it is
     * given.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio > 0) {
            this.aspectRatio = aspectRatio;
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified mode or a zero width gives no width to derive from, so both defaults are
        // used.
        if (widthMode == View.MeasureSpec.UNSPECIFIED || widthSize == 0) {
            width = defaultWidth;
            height = defaultHeight;
            return;
        }
        width = widthSize;
        // The height is truncated. For example, width 1080 and ratio 1.78 give 606. A non-positive
        // ratio from the constructor falls back to the default height.
        height = aspectRatio > 0 ? (int) (widthSize / aspectRatio) : defaultHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
