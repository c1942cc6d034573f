/*
 * A ViewPager that pages vertically. Touch events have x and y swapped and rescaled before the
 * horizontal paging logic sees them. FadeSlideTransformer moves each page along the vertical axis
 * and fades it.
 */
package com.ixtavio.mob.template.dynamic.engine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setPageTransformer(false, new FadeSlideTransformer());
    }

    // Swaps the x and y coordinates so vertical drags drive the horizontal paging logic
    private MotionEvent swapAxes(MotionEvent ev) {
        int width = getWidth();
        int height = getHeight();
        // Each coordinate is rescaled to the length of the other axis; on a 1080 by 1920 view, a
        // touch at (0, 960) becomes (540, 0).
        float newX = ev.getY() / height * width;
        float newY = ev.getX() / width * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(swapAxes(ev));
        // Swapping a second time restores the original location, so children that get this event
        // after the intercept check see the real coordinates.
        swapAxes(ev);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }

    class FadeSlideTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            float alpha = 0;
            // Alpha falls linearly from 1 at position 0 to 0 at either neighbour; position 0.25
            // gives 0.75, and pages beyond ±1 are fully transparent.
            if (0 <= position && position <= 1) {
                alpha = 1 - position;
            } else if (-1 < position && position < 0) {
                alpha = position + 1;
            }
            page.setAlpha(alpha);
            // Cancels the horizontal slide and moves the page vertically by the same fraction, so
            // position 0.25 sits a quarter of the height below.
            page.setTranslationX(page.getWidth() * -position);
            float yPos = position * page.getHeight();
            page.setTranslationY(yPos);
        }
    }

}
