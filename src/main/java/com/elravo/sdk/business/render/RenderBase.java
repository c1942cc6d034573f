/*
 * Base for one rendered template. Subclasses supply the root view and bind the ad, while this
 * class keeps the template id, the view areas and an ordered list of clickable views.
 */
package com.elravo.sdk.business.render;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次模板渲染的结果：模板根视图、媒体区、按钮区和可点击的视图
 */
public abstract class RenderBase {

    protected int templateId;
    protected View templateView;
    protected FrameLayout wrapperLayout;
    protected View rootLayout;
    protected ViewGroup mediaLayout;
    protected ViewGroup actionBarLayout;
    private final List<View> clickViews = new ArrayList<>();

    public abstract View getRootView();

    public abstract void bindAdView(boolean isAd, String assetId, View adRootView, int creativeType);

    public void addClickView(View view) {
        // Null views and views already in the list are skipped, so each view appears once, in the
        // order it was first added.
        if (view != null && !clickViews.contains(view)) {
            clickViews.add(view);
        }
    }

    public List<View> getClickViews() {
        return clickViews;
    }
}
