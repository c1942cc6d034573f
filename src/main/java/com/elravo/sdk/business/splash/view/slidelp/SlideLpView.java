/*
 * Builds a splash layout in which an upward drag pulls a web page up over the screen, with an
 * unlock view placed first in an info panel. Touches are handled in dispatchTouchEvent. Once a
 * move passes the threshold, the web view, parked one screen height down, follows the finger,
 * while onSlideProgress dims the background and reports progress. On release an animation carries
 * the page to a fixed top limit, after which touches pass through normally. A release without a
 * drag can report unlock through the params callback.
 */
package com.elravo.sdk.business.splash.view.slidelp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.base.utils.ViewUtils2;
import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.sdk.business.splash.view.slideunlock.SlideUnlockView;
import com.elravo.sdk.util.ResourceUtil;

public class SlideLpView extends FrameLayout {
    /**
     * True while the finishing animation runs; every touch is swallowed then.
     */
    private boolean animating;
    /**
     * Set when the finishing animation ends; from then on touches reach children unchanged.
     */
    private boolean slideFinished;
    /**
     * Until this is set, dispatchTouchEvent consumes every event without passing it to children.
     */
    private boolean reachedTop;
    /**
     * Web view offset in px, negative when moved upward.
     */
    private float slideOffset;
    public static final String TAG = "SlideLp-Main";
    private View rootView;
    private View infoView;
    private SlideLpWebView webView;
    private View unlockView;
    /**
     * Whether the current gesture began below the line returned by getSlideStartYByCd.
     */
    private boolean touchInArea;
    private GestureDetector gestureDetector;
    private boolean slideStarted;
    private float touchStartY = 0;
    protected float slideThresholdPx; // distance in px a move must cover before the slide starts
    private float defaultSlideThreshold = 50;
    /**
     * Zero means not yet computed.
     */
    private int windowHeightCache;
    private int topMarginCache;
    private boolean dimApplied;
    private SlideLpParams params;

    public SlideLpView(SlideLpParams params) {
        super(params.context);
        this.params = params;
        init();
    }

    /**
     * The info container must be a LinearLayout, because the unlock view is inserted as its first
     * child. The web view is pre-added only when a URL is present.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("noah_adn_splash_slide_lp_layout"), this, true);
        rootView = findViewById(ResourceUtil.getViewId("noah_rootContainer"));
        infoView = findViewById(ResourceUtil.getViewId("noah_infoContainer"));

        unlockView = new SlideUnlockView(params);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout)infoView).addView(unlockView, 0, layoutParams);

        if (!TextUtils.isEmpty(params.webUrl)) {
            showWebView();
        }

        // Info panel padding is 67 dp on top, and 44 dp at the bottom in full screen or 10 dp
        // otherwise.
        int top = CommonUtils.dip2px(getContext(), 67);
        int bottom = CommonUtils.dip2px(getContext(), 44);
        if (!params.isFullScreen) {
            bottom = CommonUtils.dip2px(getContext(), 10);
        }
        infoView.setPadding(0, top, 0, bottom);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "splash_lp_main onClick");
            }
        });
        // A configured threshold of zero or less falls back to 50 dp.
        if (params.slideThreshold > 0) {
            slideThresholdPx = CommonUtils.dip2px(params.context, params.slideThreshold);
        } else {
            slideThresholdPx = CommonUtils.dip2px(params.context, defaultSlideThreshold);
        }
    }

    /**
     * Creates the web view once and adds it only while it has no parent, so repeated calls during
     * a drag return early. It is one screen tall with a top margin of one screen height, so it
     * starts entirely below the visible area. It shows only as its translationY goes negative.
     */
    private void showWebView() {
        if (webView == null) {
            webView = new SlideLpWebView(getContext(), params);
        }
        if (webView.getParent() != null) {
            return;
        }
        ViewGroup webContainer = findViewById(ResourceUtil.getViewId("noah_webContainer"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWindowHeight());
        layoutParams.topMargin = getWindowHeight();
        webView.setVisibility(View.INVISIBLE);
        webContainer.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, layoutParams);
    }

    /**
     * Worked case: with a 2000 px screen and an 80 px status bar, the top limit is (2000 - 80) * 4
     * / 5 = 1536. A finger at y 1500 gives an offset of -500, lifting the web view's top from 2000
     * to 1500, under the finger. At y 464 or above, the offset reaches -1536 and reachedTop is
     * set. Area mode "2" is the exception: there the limit neither clamps the drag nor sets
     * reachedTop.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        if (slideFinished) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                // Y grows downward, so the gesture counts only if it starts below the start line.
                touchInArea = touchStartY > getSlideStartYByCd();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getY();
                float absY = Math.abs(moveY - touchStartY);
                Log.d(TAG, "moveY: " + absY);
                if (!touchInArea) {
                    return super.dispatchTouchEvent(ev);
                }
                // Short moves before the slide starts go to children. Once the slide has started,
                // even small moves keep dragging.
                if (!slideStarted && absY < slideThresholdPx) {
                    return super.dispatchTouchEvent(ev);
                }
                // Measured from the window height rather than from the touch start, so the page
                // top tracks the finger's absolute y.
                slideOffset = -(getWindowHeight() - moveY);
                if (!reachedTop && slideOffset < 0 && (params.verticalSlideArea.equals("2") || slideOffset >= -getTopMarginHeight())) {
                    if (webView != null) {
                        showWebView();
                        slideStarted = true;
                        webView.setVisibility(VISIBLE);
                        webView.setTranslationY(slideOffset);
                        webView.onTranslationChanged(slideOffset);
                    }
                    onSlideProgress(slideOffset);
                }
                if (!reachedTop && !params.verticalSlideArea.equals("2") && slideOffset <= -getTopMarginHeight()) {
                    reachedTop = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release after a drag animates to the top. A release without one counts as a
                // full-screen tap, but only when the banner is clickable and a callback exists.
                if (slideStarted) {
                    animateSlideUp();
                } else {
                    if (params.bannerCanClick && params.callback != null) {
                        Log.d(TAG, "全屏点击");
                        params.callback.onSlideUnlock();
                    }
                }
                break;
        }
        // Before the top is reached, the event is reported as handled without calling super, so
        // neither children nor this view's click listener receive it.
        if (!reachedTop) {
            Log.d(TAG, "dispatchTouchEvent:" + ev.getAction() + ":" + (int) ev.getY() + ":" + (int) slideOffset + ":isTop " +
                    "" + reachedTop);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    // y from which a touch may start the slide, depending on the configured area
    private int getSlideStartYByCd() {
        // Mode "0" starts at the unlock view's top, mode "1" at half that y, and mode "2"
        // anywhere. Unknown values behave like "0".
        switch (params.verticalSlideArea) {
            case "0": {
                return unlockView.getTop();
            }
            case "1": {
                return unlockView.getTop() / 2;
            }
            case "2": {
                return 0;
            }
        }
        return unlockView.getTop();
    }

    /**
     * Animates from the current offset to minus the top limit, with a duration of (limit +
     * |offset|) / limit * 600 ms. With a limit of 1536 and an offset of -500, that is about 795
     * ms. Does nothing without a web view or after the slide has finished.
     */
    private void animateSlideUp() {
        if (webView == null || slideFinished) {
            return;
        }
        animating = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(webView, "translationY", webView.getTranslationY(), -getTopMarginHeight());
        objectAnimator.setDuration((long) ((getTopMarginHeight() + Math.abs(webView.getTranslationY())) / getTopMarginHeight() * 600f));
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                onSlideProgress(value);
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideFinished = true;
                reachedTop = true;
                animating = false;
                webView.onTranslationChanged(webView.getTranslationY());
                infoView.setVisibility(INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Dims the root with half-transparent black on the first call only, then reports -value /
     * limit as progress. An offset of -500 over 1536 gives about 0.33, and the final -1536 gives
     * 1.
     */
    private void onSlideProgress(float value) {
        if (!dimApplied) {
            dimApplied = true;
            rootView.setBackgroundColor(Color.parseColor("#80000000"));
        }
        if (params.listener != null) {
            params.listener.onProgress(-value / getTopMarginHeight());
        }
    }

    /**
     * Caches the screen height; a zero result is fetched again on the next call.
     */
    private int getWindowHeight() {
        if (windowHeightCache == 0) {
            windowHeightCache = ViewUtils2.getScreenHeight(getContext());
        }
        return windowHeightCache;
    }

    /**
     * Four fifths of the screen height minus the status bar, cached in the same way as the window
     * height.
     */
    private int getTopMarginHeight() {
        if (topMarginCache == 0) {
            topMarginCache = (getWindowHeight() - ViewUtils2.getStatusBarHeight(getContext())) * 4 / 5;
        }
        return topMarginCache;
    }


    @Override
    protected void onDetachedFromWindow() {
        // Releases the web view when this layout leaves the window.
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.release();
        }
    }

    /**
     * Of these fields, this class reads webUrl to decide whether to add a web view and listener to
     * report slide progress.
     */
    public static class SlideLpParams extends ExtendBaseCreateParams {
        public String iconUrl;
        public String buttonText;
        public String imageUrl;
        public String title;
        public String description;
        public String appName;
        public String appVersion;
        public String developer;
        public String privacyUrl;
        public String permissionUrl;
        public String webUrl;
        public String deeplink;
        public boolean showTip;
        public SlideCallback listener;
        public boolean autoPlay;
    }

    /**
     * onProgress receives the slide offset as a fraction of the top limit, reaching 1 when the
     * slide completes.
     */
    public interface SlideCallback {
        void onProgress(float progress);

        void onTick(boolean skipable, long total, long left);
    }
}
