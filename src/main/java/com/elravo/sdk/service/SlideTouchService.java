/*
 * Supplies the slide-to-click parts of a native ad: a hint text view built on first use, an
 * optional strip at the bottom of the ad that takes the slide, and vibration feedback. Settings
 * are fixed by the constructor. slideView, the clicked flag and the scroll-disabled flag are the
 * only state that changes. Once disableScroll has been called, getTouchScrollView returns null for
 * the rest of the service's life.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.api.ISdkViewTouchService;
import com.elravo.sdk.business.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告的滑动点击：滑动提示视图与滑动区域
 */
public class SlideTouchService implements ISdkViewTouchService {

    private static final String DEFAULT_SLIDE_TEXT = "向上滑动查看详情";
    private static final int SLIDE_STYLE_MIDDLE = 2;
    private static final long VIBRATE_MS = 50;

    /**
     * 0 means no slide area; the same value is also reported as the click type.
     */
    private final int slideScrollType;
    private final boolean slideVibrateEnable;
    /**
     * Percent of the ad height given to the slide area.
     */
    private final int clickRange;
    /**
     * 1 anchors the slide area bottom-right; any other value anchors it to the bottom.
     */
    private final int slideClickLR;
    /**
     * A non-empty value of this entry replaces the default hint text.
     */
    private final CacheEntry cacheEntry;
    private final int scrollStyle;
    /**
     * 0 lets hideSlideViewIfNeed hide the hint view.
     */
    private final int slideScrollUISwitch;
    private View slideView;
    private boolean alreadyClicked;
    private boolean scrollDisabled;

    public SlideTouchService(Context context, int slideScrollType, boolean slideVibrateEnable, int clickRange, int slideClickLR,
                             CacheEntry cacheEntry, int scrollStyle, int slideScrollUISwitch) {
        this.slideScrollType = slideScrollType;
        this.slideVibrateEnable = slideVibrateEnable;
        this.clickRange = clickRange;
        this.slideClickLR = slideClickLR;
        this.cacheEntry = cacheEntry;
        this.scrollStyle = scrollStyle;
        this.slideScrollUISwitch = slideScrollUISwitch;
    }

    @Override
    public View getSlideView(Context context) {
        // One hint view per service: later calls return the same view even when passed another
        // context.
        if (slideView == null) {
            TextView textView = new TextView(context);
            String text = cacheEntry != null && !TextUtils.isEmpty(cacheEntry.value) ? cacheEntry.value : DEFAULT_SLIDE_TEXT;
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            slideView = textView;
        }
        return slideView;
    }

    /**
     * 滑动区域：高度为广告高度的 clickRange%，slideScrollType 为 0 或已禁用滑动时没有滑动区域
     */
    @Override
    public ViewGroup getTouchScrollView(Context context, int width, int height) {
        if (slideScrollType == 0 || scrollDisabled) {
            return null;
        }
        FrameLayout scrollView = new FrameLayout(context);
        // The height is an integer percent of the given height, e.g. height 400 with clickRange 25
        // gives a 100 px strip. The width is passed through unchanged.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * clickRange / 100,
                slideClickLR == 1 ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.BOTTOM);
        scrollView.setLayoutParams(lp);
        return scrollView;
    }

    @Override
    public List<View> getTouchServiceView(Context context) {
        List<View> views = new ArrayList<>();
        views.add(getSlideView(context));
        return views;
    }

    @Override
    public boolean isSlideStyleMiddle() {
        return scrollStyle == SLIDE_STYLE_MIDDLE;
    }

    @Override
    public void hideSlideViewIfNeed() {
        // This does nothing before getSlideView has built the view.
        if (slideView != null && slideScrollUISwitch == 0) {
            slideView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAlreadyClicked() {
        return alreadyClicked;
    }

    @Override
    public void setAlreadyClicked(boolean clicked) {
        this.alreadyClicked = clicked;
    }

    @Override
    public int getClickType() {
        return slideScrollType;
    }

    @Override
    public void disableScroll() {
        scrollDisabled = true;
    }

    @Override
    public void vibrate(Context context, int clickChannel) {
        // Vibration is skipped when the config turns it off, when there is no context, or when the
        // device has no vibrator.
        if (!slideVibrateEnable || context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // One 50 ms pulse.
            vibrator.vibrate(VIBRATE_MS);
        }
    }
}
