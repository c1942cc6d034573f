/*
 * Turns a view-type ad adapter into a banner. getView moves the adapter's view into a new
 * ExposureLayout, sized from the ad object's width and height converted from dip. It can also
 * stack an alternate view in one corner. The layout calls back into onViewShown, which sends one
 * show report to the adapter, and into a touch-timeout hook.
 */
package com.elravo.sdk.business.ad;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.elravo.api.BaseAd;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.ViewAdnAdapter;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.util.ViewFinder;

public class BannerAd extends BaseAd implements ExposureLayout.ViewShowListener {

    private static final String TAG = "BaseBannerAd";
    protected boolean exposed;

    public BannerAd(BaseAdnAdapter mAdapter) {
        super(mAdapter);
    }

    /**
     * @description 获取广告承载View,用于添加到页面上进行渲染展示
     */
    public View getView() {
        // The cast requires the adapter given to the constructor to be a ViewAdnAdapter; any other
        // type throws ClassCastException here.
        ViewAdnAdapter mAdapter = (ViewAdnAdapter) this.mAdapter;
        View adView = mAdapter.getView();
        if (adView != null) {
            // A view can have only one parent, so it is detached from any earlier container before
            // being added again. This lets getView be called more than once.
            ViewParent viewRootImpl = adView.getParent();
            if (viewRootImpl instanceof ViewGroup) {
                ((ViewGroup) viewRootImpl).removeView(adView);
            }
            ExposureLayout exposureLayout = new ExposureLayout(AdSdkBase.getApplicationContext());
            // add ad view
            exposureLayout.addView(adView, ViewFinder.dip2px(AdSdkBase.getApplicationContext(), mAdapter.getAdObject().getWidth()),
                    ViewFinder.dip2px(AdSdkBase.getApplicationContext(), mAdapter.getAdObject().getHeight()));
            exposureLayout.setViewShowListener(this);
            exposureLayout.setBaseViewListener(new BaseDecorator.TouchTimeoutListener() {
                @Override
                public void onTouchTimeout() {
                    showNoahDevView();
                    reportException();
                }
            });

            // Position picks the corner for the alternate view: 0 top-left, 2 bottom-right, 3
            // bottom-left, and any other value top-right.
            int adQuadrant = mAdapter.getAdObject().getPosition();
            FrameLayout.LayoutParams alternateLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alternateLp.gravity = gravityFor(adQuadrant);

            View alternateView = mAdapter.getAlternateView();
            if (alternateView != null) {
                exposureLayout.addView(alternateView, alternateLp);
            }
            return exposureLayout;
        }
        return null;
    }

    @Override
    public void onViewShown() {
        // The flag limits the show report to one per BannerAd, even if several wrappers from
        // repeated getView calls become visible.
        if (!exposed) {
            exposed = true;
            mAdapter.reportShowFromNoah();
        }
    }

    private int gravityFor(int quadrant) {
        int gravity;
        switch (quadrant) {
            case 0:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 3:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            default:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        return gravity;
    }
}
