/*
 * Draws a single bitmap ad scaled to fill the view, cropping the bitmap to the view's aspect
 * ratio. A child view covering the whole frame does the drawing in onDraw. It uses the bitmap,
 * source and destination rects and paint that updateBitmapRects rebuilds whenever a bitmap is set
 * or the frame is measured. Until a bitmap arrives, measuring paints the child white; with the
 * mask flag on, the bitmap is tinted through a gray lighting filter.
 */
package com.elravo.adn.huichuan.view.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.api.IAdInteractionListener;

public class BitmapAdView extends BaseAdView {

    private static final int placeholderColor = Color.GRAY;
    /**
     * Multiplies each color channel by the gray level with nothing added, which dims the image
     * when the mask is on.
     */
    private static final ColorFilter placeholderFilter = new LightingColorFilter(placeholderColor, 0);

    private Paint paint;
    private Bitmap bitmap;
    private Rect srcRect;
    private Rect dstRect;
    private View placeholderView;

    public BitmapAdView(boolean mask, Context context, IAdInteractionListener listener, AdData adData) {
        super(mask, context, listener, adData);
        initBitmapView();
    }

    /**
     * Invalidates the child rather than this frame because the child does the drawing; if called
     * before measurement, the rects stay empty until onMeasure recomputes them.
     */
    public void setBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            updateBitmapRects(bitmap);
        }
        placeholderView.invalidate();
    }

    /**
     * Crops the source instead of letterboxing. Example: a 200x100 bitmap in a 100x100 view gives
     * viewAspect 1, which is not above bitmapAspect 2, so srcRight = 100 and srcLeft = 50, taking
     * the centered 100-wide slice. A 100x200 bitmap in a 200x100 view gives viewAspect 2 > 0.5, so
     * srcBottom = 50 and the top 50 rows are kept.
     */
    private void updateBitmapRects(Bitmap bitmap) {
        paint = new Paint();
        paint.setFilterBitmap(true);
        if (showMask) {
            paint.setColorFilter(placeholderFilter);
        }
        paint.setAntiAlias(true);
        srcRect = new Rect();
        dstRect = new Rect();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        // Skips the crop when either height is zero to avoid dividing by it, leaving both rects
        // empty so nothing is drawn.
        if (viewHeight > 0 && bitmapHeight > 0) {
            float bitmapAspect = bitmapWidth * 1.0f / bitmapHeight;
            float viewAspect = viewWidth * 1.0f / viewHeight;
            int srcLeft = 0;
            int srcRight = bitmapWidth;
            int srcBottom = bitmapHeight;
            if (viewAspect > bitmapAspect) {
                srcBottom = (int) (srcRight / viewAspect);
            } else {
                srcRight = (int) (srcBottom * viewAspect);
                srcLeft = (bitmapWidth - srcRight) / 2;
            }

            srcRect.set(srcLeft, 0, srcLeft + srcRight, srcBottom);
            dstRect.set(0, 0, viewWidth, viewHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rects depend on the measured size, so they are rebuilt on every measure pass.
        if (bitmap != null) {
            updateBitmapRects(bitmap);
        } else {
            placeholderView.setBackgroundColor(Color.WHITE);
        }
    }

    protected void initBitmapView() {
        placeholderView = new View(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                }
            }
        };
        placeholderView.setWillNotDraw(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(placeholderView, params);
    }
}
