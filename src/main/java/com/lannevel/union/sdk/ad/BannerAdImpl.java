/*
 * Wraps one loaded banner, either a view banner held in bannerView or a template express ad held
 * in expressAd, behind the UnionBannerAd interface. getView and getSource check bannerView first
 * and fall back to the express ad. For an express ad, render must run before the view is shown: it
 * attaches click, impression, render-failure and dislike handlers, which report through
 * AdEventReporter and forward to the host's listeners, and only then starts rendering.
 */
package com.lannevel.union.sdk.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;

/**
 * banner广告：广点通 UnifiedBannerView（事件在加载时的监听里处理），或头条模板 banner（render 时挂上事件）
 */
public final class BannerAdImpl extends UnionBaseAdImpl implements UnionBannerAd {
    /**
     * Loaders assign this field directly; while it is non-null, getView returns it and getSource
     * reports "gdt". render attaches no handlers to it.
     */
    public UnifiedBannerView bannerView;
    public TTNativeExpressAd expressAd;
    private final UnionAdSlot adSlot;
    private InteractionListener interactionListener;
    private DislikeCallback dislikeCallback;

    public BannerAdImpl(UnionAdSlot adSlot) {
        // The base source is null; getSource is overridden here and works out the network from
        // which field is set.
        super(null);
        this.adSlot = adSlot;
    }

    /**
     * Express-ad constructor; adSlot is kept so that a shown banner can start preloading the next
     * one for the same slot.
     */
    public BannerAdImpl(TTNativeExpressAd expressAd, UnifiedAdInfo adInfo, UnionAdSlot adSlot) {
        this(adSlot);
        this.expressAd = expressAd;
        this.adInfo = adInfo;
    }

    @Override
    public View getView() {
        if (bannerView != null) {
            return bannerView;
        }
        // Returns null when neither ad is set, so callers must cope with a missing view.
        return expressAd != null ? expressAd.getExpressAdView() : null;
    }

    @Override
    public void render() {
        if (expressAd == null) {
            return;
        }
        // The handlers read interactionListener and dislikeCallback when each event fires, so
        // setters called after render still take effect.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdEventReporter.reportClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                AdEventReporter.reportImpress(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
                // Each impression starts a waterfall preload for the same slot, after the host's
                // onAdShow, so that a replacement banner can be ready.
                UnionAdLoader.getInstance().preloadBannerWf(adSlot);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                AdEventReporter.reportRenderFailed("tt banner " + code + ":" + message);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        // The dislike dialog is bound to whatever activity UnionActivityUtils reports as current
        // at the moment render runs.
        expressAd.setDislikeCallback(UnionActivityUtils.getInstance().getCurrentActivity(),
                new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Choosing a dislike option counts as a close: the close is reported, then the
                // dislike callback runs with false as its third argument, then the host gets
                // onAdClose.
                AdEventReporter.reportClose(adInfo);
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(position, value, false);
                }
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                }
            }

            @Override
            public void onCancel() {
                if (dislikeCallback != null) {
                    dislikeCallback.onCancel();
                }
            }
        });
        expressAd.render();
    }

    @Override
    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public String getSource() {
        // Any banner without bannerView reports "tt", including one where neither ad is set.
        return bannerView != null ? "gdt" : "tt";
    }
}
