/*
 * Places a publisher-supplied ad view, plus the ad network's optional touch-service views, native
 * view, slide button and ad-choices logo, into a container hierarchy, and reports taps on it to
 * the bound NativeAdnAdapter. setCustomView must run before bindAdapter, because bindAdapter does
 * nothing until both the custom view and the adapter are set. rootContainer is shared, changing
 * state: attachTouchServiceViews can swap it for a scroll group, and every later step adds its
 * views to whatever root is current. dispatchTouchEvent records DOWN coordinates and compares them
 * on UP to classify the click, and it sends a DetectiveEvent on each DOWN and UP. The auto-close
 * timer and destroy release what binding created.
 */
package com.elravo.sdk.business.ad;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.base.utils.ViewUtils2;
import com.elravo.api.AdScene;
import com.elravo.api.ISdkExTouchAreaService;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.business.detective.DetectiveEvent;
import com.elravo.sdk.business.detective.DetectiveManager;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.service.AutoCloseTimer;
import com.elravo.sdk.util.AdStatistics;
import com.elravo.sdk.util.ResourceUtil;
import com.elravo.sdk.util.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdDecorator extends BaseDecorator {
    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public static final int STYLE_THREE = 3;
    public static final int STYLE_FOUR = 4;
    /**
     * Tags looked up by collectTouchViews; touchAreaViews keeps this order, so when tagged views
     * overlap, the one whose tag comes first here wins the hit test in dispatchTouchEvent.
     */
    private final int[] touchViewIds = {600, 601, 602, 603, 613, 604, 612, 611};

    private NativeAdnAdapter adnAdapter;
    private View slideView;
    private NativeAdView nativeAdView;
    /**
     * Rebuilt from scratch on each setCustomView; holds only tags actually found in the custom
     * view.
     */
    private List<View> touchAreaViews;
    /**
     * Not fixed after construction: attachTouchServiceViews may replace it with the service's
     * scroll group, after which all later additions land inside that group.
     */
    private ViewGroup rootContainer;
    /**
     * Either the adapter's video container or rootContainer itself, as chosen by createContainer.
     */
    private ViewGroup customContainer;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared exactly against ACTION_UP to tell a
     * still tap from a moved one.
     */
    private float downX;
    private float downY;

    private View adLogoView;
    /**
     * Kept so createContainer can detach the old custom view from the old container when a new
     * view is bound.
     */
    private View previousCustomView;
    private AutoCloseTimer autoCloseTimer;

    private View mCustomView;

    public AdDecorator() {
        super();
    }

    public AdDecorator(ViewGroup container) {
        super();
        this.rootContainer = container;
    }

    public void setRootContainer(ViewGroup container) {
        this.rootContainer = container;
    }

    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    public ViewGroup getCustomContainer() {
        return customContainer;
    }

    /**
     * Re-collects the tagged touch views immediately, so the hit-test list always matches the
     * newest view even before bindAdapter runs.
     */
    public void setCustomView(View customView) {
        this.previousCustomView = mCustomView;
        mCustomView = customView;
        collectTouchViews(mCustomView);
    }

    public void bindCustomView(NativeAdnAdapter nativeAdnAdapter, View customView) {
        setCustomView(customView);
        bindAdapter(nativeAdnAdapter);
    }

    /**
     * The touch-service step comes first because it may replace rootContainer. Every later step
     * then targets the new root. Views are added after the custom container, so in a FrameLayout
     * the native view, slide button and logo draw above the ad content.
     */
    public void bindAdapter(NativeAdnAdapter nativeAdnAdapter) {
        if (mCustomView == null || nativeAdnAdapter == null) {
            return;
        }
        adnAdapter = nativeAdnAdapter;
        attachTouchServiceViews();
        initContainer();
        attachNativeAdView();
        addSlideView();
        attachAdLogo(nativeAdnAdapter);
    }

    private void initContainer() {
        // Clears the will-not-draw flag so the container's own drawing runs; this applies to the
        // current root, which may already be the scroll group.
        rootContainer.setWillNotDraw(false);
        customContainer = createContainer();
        // A view can have only one parent, so a custom view still attached elsewhere is left where
        // it is rather than added again.
        if (mCustomView.getParent() == null) {
            customContainer.addView(mCustomView);
        }
        customContainer.setVisibility(View.VISIBLE);
    }

    private void attachTouchServiceViews() {
        ISdkViewTouchService serviceView = adnAdapter.getAdObject().getViewTouchService();
        if (serviceView != null) {
            List<View> touchServiceViews = serviceView.getTouchServiceView(rootContainer.getContext());
            // Service views are skipped entirely in the middle slide style; otherwise each is
            // detached from any old parent first, since addView rejects a view that already has
            // one.
            if (touchServiceViews != null && !serviceView.isSlideStyleMiddle()) {
                for (View id : touchServiceViews) {
                    if (id.getParent() instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) id.getParent();
                        vg.removeView(id);
                    }
                    rootContainer.addView(id);
                }
            }

            /**
             * 若提供了滑动触控容器，则将其作为新的根容器
             */
            int width = adnAdapter.getEngine().getRequestInfo().slideTouchViewWidth;
            // Size for the scroll group comes from the engine's request info; if the service
            // returns no group, the root stays unchanged.
            int height = adnAdapter.getEngine().getRequestInfo().slideTouchViewHeight;
            ViewGroup touchViewGroup = serviceView.getTouchScrollView(rootContainer.getContext(), width, height);
            if (touchViewGroup != null) {
                rootContainer.addView(touchViewGroup);
                rootContainer = touchViewGroup;
            }
        }
    }

    private void attachNativeAdView() {
        if (adnAdapter.getAdObject().isSelfRender()) {
            // Drops the native view from a previous bind so rebinding does not stack two of them
            // in the same root.
            rootContainer.removeView(nativeAdView);
            nativeAdView = new NativeAdView(rootContainer.getContext());
            nativeAdView.setNativeAd(adnAdapter);
            int layout_type = adnAdapter.getAdObject().getLayoutType();
            // -2 is WRAP_CONTENT in both directions; the corner is picked by toGravity from the
            // ad's layout type.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = toGravity(layout_type);
            rootContainer.addView(nativeAdView, params);
        }
    }

    private void addSlideView() {
        slideView = adnAdapter.getSlideView();
        if (slideView == null) {
            return;
        }

        // Looks for a descendant tagged with the Integer 604; when none exists, the slide button
        // goes straight onto rootContainer.
        ViewGroup sdkContentView = (ViewGroup) rootContainer.findViewWithTag(604);
        /**
         * sdkContentView为空时，slide按钮放到rootContainer上
         */
        RunLog.i("BaseDecorator", "addSlideViewIfNeed sdkContentView = " + sdkContentView);
        ViewGroup destGroup = sdkContentView == null ? rootContainer : sdkContentView;
        addSlideLayoutListener(destGroup);
    }

    private void addSlideLayoutListener(final ViewGroup group) {
        if (group == null) {
            return;
        }
        // Sizing waits for a layout pass because the group's width and height are zero before it
        // is measured.
        if (group.getViewTreeObserver().isAlive()) {
            group.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                int slideButtonWidth;
                                //根据容器大小动态确定，宽为短边的一半，高为宽的0.67倍
                                int length = group.getWidth() > group.getHeight() ? group.getHeight() : group.getWidth();
                                // Width is half the shorter side and height is 0.67 of that width;
                                // for a 400x300 group, length 300 gives width 150 and height (int)
                                // 100.5 = 100.
                                slideButtonWidth = (int) (length * 0.5);
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(slideButtonWidth,
                                        (int) (slideButtonWidth * 0.67));
                                layoutParams.gravity = Gravity.CENTER;
                                // Removing first lets the same slide view be re-added with fresh
                                // layout params without a duplicate-parent error.
                                group.removeView(slideView);
                                group.addView(slideView, layoutParams);
                                if (group.getViewTreeObserver().isAlive()) {
                                    // The listener removes itself after one successful pass; if an
                                    // exception is thrown earlier, it stays registered and tries
                                    // again on the next layout.
                                    group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                //隐藏 noah_slide_eagle_tv
                                TextView hunterEye = (TextView) rootContainer.findViewById(ResourceUtil.getIdByName("noah_slide_eagle_tv"));
                                if (hunterEye != null) {
                                    hunterEye.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                RunLog.e("BaseDecorator", "addSlideViewIfNeed error", e);
                            }
                        }
                    });
        }
    }

    private void attachAdLogo(NativeAdnAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // The previous logo is detached before the new one is fetched, so a rebind never leaves
        // two logos, even when the adapter now returns none.
        ViewUtils2.removeFromParent(adLogoView);

        adLogoView = adapter.getAdChoicesView();
        if (adLogoView == null || rootContainer == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.TOP);
        // Pins the logo 8dp from the top-left corner, using the dp-to-px conversion on the
        // application context.
        layoutParams.topMargin = layoutParams.leftMargin = CommonUtils.dip2px(
                AdSdkBase.getApplicationContext(), 8.0F);
        rootContainer.addView(adLogoView, layoutParams);
    }

    /**
     * Undoes the previous bind before choosing a container: it removes the old custom view from
     * the old container, then removes that container from the root unless it is the root itself.
     * It returns the adapter's video container, added to the root if not already a child, or the
     * root when there is none.
     */
    private ViewGroup createContainer() {
        /**
         * clear previous container
         */
        if (customContainer != null && previousCustomView != null) {
            customContainer.removeView(previousCustomView);
            previousCustomView = null;
        }
        if (rootContainer != customContainer && customContainer != null) {
            rootContainer.removeView(customContainer);
        }

        ViewGroup videoContainer = adnAdapter.getVideoContainer();
        if (videoContainer != null) {
            if (rootContainer.indexOfChild(videoContainer) < 0) {
                rootContainer.addView(videoContainer);
            }
            return videoContainer;
        }
        return rootContainer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On UP, the first tagged view whose global visible rect contains the raw point, with
        // inclusive bounds, supplies clickTag; -1 means none was hit. clickAction is 1 when the UP
        // point equals the DOWN point exactly, otherwise 2, and an extended-area click overrides
        // both with 3. For example, a DOWN at (100,200) with an UP at (100,200) gives 1, while an
        // UP at (101,200) gives 2. The click action is set only when tagged views exist, but the
        // detective event is sent whenever an adapter is bound.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int clickTag = -1;
            if (touchAreaViews != null && touchAreaViews.size() > 0 && adnAdapter != null) {
                Rect rect = new Rect();
                float x = ev.getRawX();
                float y = ev.getRawY();

                for (View view : touchAreaViews) {
                    view.getGlobalVisibleRect(rect);
                    if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                        Object object = view.getTag();
                        if (object instanceof Integer) {
                            clickTag = (Integer) object;
                            break;
                        }
                    }
                }

                int clickAction = 2;
                if (x == downX && y == downY) {
                    clickAction = 1;
                }
                ISdkExTouchAreaService service = adnAdapter.getAdObject().getExtendTouchArea();
                if (service != null && service.isExaClick()) {
                    clickAction = 3;
                }
                adnAdapter.setClickAction(clickTag, clickAction);
            }

            if (adnAdapter != null) {
                adnAdapter.markContainerUp();
                Map<String, String> detectiveParams = new HashMap<>();
                detectiveParams.put("click_tag", "" + clickTag);
                detectiveParams.put("ad_id", adnAdapter.getAdObject().getExtraTitle());
                detectiveParams.put("interact_type", adnAdapter.getAdObject().getAppUrl());
                detectiveParams.put("session_id", adnAdapter.getSessionId());
                DetectiveEvent detectiveEvent = new DetectiveEvent(3, adnAdapter.getAdnInfo(), detectiveParams);
                DetectiveManager.getInstance().onEvent(detectiveEvent);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (adnAdapter != null) {
                adnAdapter.markContainerAct();
                Map<String, String> detectiveParams = new HashMap<>();
                detectiveParams.put("ad_id", adnAdapter.getAdObject().getExtraTitle());
                detectiveParams.put("interact_type", adnAdapter.getAdObject().getAppUrl());
                detectiveParams.put("session_id", adnAdapter.getSessionId());
                DetectiveEvent detectiveEvent = new DetectiveEvent(2, adnAdapter.getAdnInfo(), detectiveParams);
                DetectiveManager.getInstance().onEvent(detectiveEvent);
            }
            downX = ev.getRawX();
            downY = ev.getRawY();
            AdStatistics.recordTouchDown(adnAdapter);
        }
        // Always forwards to the superclass, so the observation here never consumes or alters the
        // event.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 收集带点击标记的子视图
     */
    private void collectTouchViews(View view) {
        // Tags with no matching view are skipped, so the list may be shorter than touchViewIds or
        // empty.
        touchAreaViews = new ArrayList<>();
        int length = touchViewIds.length;
        for (int i = 0; i < length; i++) {
            View touchView = ViewFinder.findViewByTag(view, touchViewIds[i]);
            if (touchView != null) {
                touchAreaViews.add(touchView);
            }
        }
    }

    public void reportFriendlyObstructions() {
        if (adnAdapter != null) {
            adnAdapter.calculateFriendlyObstructions(rootContainer);
        }
    }

    /**
     * Requires a bound adapter. The timer runs only in the one AdScene checked here and only when
     * isVideo2 is false. An existing timer is reused and started again; on timeout the adapter
     * receives ad event 12.
     */
    public void startAutoCloseTimer() {
        if (adnAdapter.getEngine().getRequestInfo().scene == AdScene.SHUQI_LISTEN_BOOK && !adnAdapter.isVideo2()) {
            if (autoCloseTimer == null) {
                autoCloseTimer = new AutoCloseTimer(adnAdapter.getAdObject().getSlotKey(), new AutoCloseTimer.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        adnAdapter.onAdEvent(12, null);
                    }
                });
            }
            autoCloseTimer.start();
        }
    }

    public void stopAutoCloseTimer() {
        if (autoCloseTimer != null) {
            autoCloseTimer.stop();
            // Nulled so the next startAutoCloseTimer builds a fresh timer instead of restarting a
            // stopped one.
            autoCloseTimer = null;
        }
    }

    /**
     * The native view and touch list are released only while a custom view is still set, so a
     * second call skips that part. The container is always detached from its parent and emptied,
     * and the timer is always stopped.
     */
    public void destroy() {
        if (mCustomView != null) {
            if (nativeAdView != null) {
                nativeAdView.destroy();
            }
            if (touchAreaViews != null) {
                touchAreaViews.clear();
            }
            mCustomView = null;
        }
        if (customContainer != null) {
            if (customContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) customContainer.getParent()).removeView(customContainer);
            }
            customContainer.removeAllViews();
        }
        stopAutoCloseTimer();
    }

    /**
     * 根据取值类型,确定控件位置
     *
     * @return Gravity
     */
    private int toGravity(int type) {
        // Layout type 0 gives top-left, 2 bottom-right and 3 bottom-left; 1 and every other value
        // fall to top-right.
        switch (type) {
            case 0:
                return Gravity.LEFT | Gravity.TOP;
            case 2:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case 3:
                return Gravity.LEFT | Gravity.BOTTOM;
            default:
                return Gravity.RIGHT | Gravity.TOP;
        }
    }
}
