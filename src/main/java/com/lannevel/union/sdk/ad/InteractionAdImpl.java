/*
 * Wraps one interstitial ad from one network, chosen by source, and shows it in an activity. For
 * "gdt" and "ssp", showInteractionAd hands off to helper classes. For "tt" (a full-screen video)
 * and "ks", it attaches listeners just before showing. Those listeners funnel into onShow, onClick
 * and onClose, which share showTime: on close the time on screen is reported and, when a slot is
 * known, a waterfall preload for that slot starts. isAdValid asks the network object for readiness
 * where the object offers such a check.
 */
package com.lannevel.union.sdk.ad;

import android.app.Activity;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.NoopVideoPlayConfig;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * 插屏广告：广点通、百度的插屏事件在加载时的监听里处理；头条（新插屏，全屏视频）和快手的播放事件在展示时挂上并上报
 */
public final class InteractionAdImpl extends UnionBaseAdImpl implements UnionInteractionAd {
    private UnifiedInterstitialAD unifiedInterstitialAD;
    private ExpressInterstitialAd bdExpressInterstitialAd;
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    private KsInterstitialAd ksInterstitialAd;
    private UnionAdSlot adSlot;
    private InteractionListener interactionListener;
    /**
     * Epoch milliseconds set by onShow and read by onClose; it stays 0 until onShow has run.
     */
    private long showTime;

    public InteractionAdImpl(String source) {
        super(source);
    }

    /**
     * @param isBuff 预加载进缓存的插屏
     */
    public InteractionAdImpl(TTFullScreenVideoAd ttFullScreenVideoAd, UnifiedAdInfo adInfo, boolean isBuff,
            UnionAdSlot adSlot) {
        this("tt");
        this.ttFullScreenVideoAd = ttFullScreenVideoAd;
        this.adInfo = adInfo;
        // adSlot lets onClose preload the next interstitial for this slot. Only the "tt" and "ks"
        // constructors set it, so ads built from a source string never preload here.
        this.adSlot = adSlot;
    }

    public InteractionAdImpl(KsInterstitialAd ksInterstitialAd, UnifiedAdInfo adInfo, boolean isBuff,
            UnionAdSlot adSlot) {
        this("ks");
        this.ksInterstitialAd = ksInterstitialAd;
        this.adInfo = adInfo;
        this.adSlot = adSlot;
    }

    @Override
    public void showInteractionAd(Activity activity) {
        // A "tt" or "ks" source with a null ad, or any source not listed, goes to reportNoShow.
        if ("gdt".equals(source)) {
            GdtAdHelper.showInteractionAd(unifiedInterstitialAD, adInfo, activity);
        } else if ("ssp".equals(source)) {
            SspAdManager.showExpressInterstitial(bdExpressInterstitialAd, adInfo, activity);
        } else if ("tt".equals(source) && ttFullScreenVideoAd != null) {
            // The listener is attached at show time, so showing the same ad again replaces the
            // earlier listener.
            ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(
                    new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    onShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    onClick();
                }

                @Override
                public void onAdClose() {
                    onClose();
                }

                @Override
                public void onVideoComplete() {
                    // Video completion and skip are only reported; the host listener is not told
                    // about them.
                    AdEventReporter.reportAdComplete(adInfo);
                }

                @Override
                public void onSkippedVideo() {
                    AdEventReporter.reportSkip(adInfo);
                }
            });
            ttFullScreenVideoAd.showFullScreenVideoAd(activity);
        } else if ("ks".equals(source) && ksInterstitialAd != null) {
            ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    onClick();
                }

                @Override
                public void onAdShow() {
                    onShow();
                }

                @Override
                public void onAdClosed() {
                    onClose();
                }

                @Override
                public void onPageDismiss() {
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    // The error text is code plus ":" plus extra, so code 2 with extra 3 gives
                    // "2:3". The host receives it as a render failure, with code as the numeric
                    // error.
                    reportShowError(code + ":" + extra);
                    if (interactionListener != null) {
                        interactionListener.onRenderFail(null, code + ":" + extra, code);
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    AdEventReporter.reportAdComplete(adInfo);
                }

                @Override
                public void onVideoPlayStart() {
                }

                @Override
                public void onSkippedAd() {
                    AdEventReporter.reportSkip(adInfo);
                }
            });
            ksInterstitialAd.showInterstitialAd(activity, new NoopVideoPlayConfig());
        } else {
            AdEventReporter.reportNoShow(adInfo, source);
        }
    }

    private void onShow() {
        // Records the moment the ad appears so that onClose can work out how long it was on
        // screen.
        showTime = System.currentTimeMillis();
        AdEventReporter.reportImpress(adInfo);
        if (interactionListener != null) {
            interactionListener.onAdShow(null);
        }
    }

    private void onClick() {
        reportClick();
        if (interactionListener != null) {
            interactionListener.onAdClick(null);
        }
    }

    private void onClose() {
        // Order on close: notify the host, report exposure, report close, then preload. Exposure
        // is now minus showTime, so an ad shown at 10 000 ms and closed at 25 000 ms reports 15
        // 000.
        if (interactionListener != null) {
            interactionListener.onAdClose();
        }
        AdEventReporter.reportExposure(adInfo, System.currentTimeMillis() - showTime);
        AdEventReporter.reportClose(adInfo);
        // adSlot is null for ads built with the source-only constructor, so those skip the
        // preload.
        if (adSlot != null) {
            UnionAdLoader.getInstance().preloadInteractionAdWf(adSlot);
        }
    }

    @Override
    public UnifiedInterstitialAD getUnifiedInterstitialAD() {
        return unifiedInterstitialAD;
    }

    @Override
    public void setUnifiedInterstitialAD(UnifiedInterstitialAD interstitialAD) {
        this.unifiedInterstitialAD = interstitialAD;
    }

    @Override
    public ExpressInterstitialAd getBdExpressInterstitialAd() {
        return bdExpressInterstitialAd;
    }

    @Override
    public void setBdExpressInterstitialAd(ExpressInterstitialAd interstitialAd) {
        this.bdExpressInterstitialAd = interstitialAd;
    }

    @Override
    public KsInterstitialAd getKsInterstitialAd() {
        return ksInterstitialAd;
    }

    @Override
    public TTFullScreenVideoAd getTTFullScreenVideoAd() {
        return ttFullScreenVideoAd;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    boolean isAdValid() {
        // The first non-null network object decides: "gdt" uses isValid, "ssp" uses isReady. With
        // neither set, the ad stays valid until the base class age limit runs out.
        if (unifiedInterstitialAD != null) {
            return unifiedInterstitialAD.isValid();
        }
        if (bdExpressInterstitialAd != null) {
            return bdExpressInterstitialAd.isReady();
        }
        return true;
    }
}
