/*
 * Holds one rewarded video from one of several networks and plays it through showRewardVideoAd,
 * which dispatches on source. For "tt", "ks" and the liquid ad, a listener is attached just before
 * playing, and it maps that network's callbacks onto one shared set of private handlers. These
 * handlers report through AdEventReporter and forward to the host's AdInteractionListener. onShow
 * stores showTime, which onClose uses for the exposure duration; onClose also offers a replay
 * dialog and starts preloading further videos. The other sources are played by helper classes or
 * directly by the network object.
 */
package com.lannevel.union.sdk.ad;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elravo.api.RewardedVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.NoopVideoPlayConfig;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.bidding.AdFetchDispatcher;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;

/**
 * 激励视频：各广告网络的激励视频对象，播放时走各网络自己的展示；
 * 头条、快手和自有ADX的播放事件在这里挂上并上报，其余网络的在加载时的监听里
 */
public final class RewardVideoAdWrapper extends UnionBaseAdImpl implements UnionRewardVideoAd {
    /**
     * Loaders assign these public fields directly; showRewardVideoAd picks the one that matches
     * source.
     */
    public TTRewardVideoAd rewardVideoAd;
    public RewardVideoAD rewardVideoAD;
    public RewardVideoAd rewardAd;
    public KsRewardVideoAd ksRewardVideoAd;
    public RewardedVideoAd rewardedVideoAd;
    public WindRewardVideoAd windRewardVideoAd;
    public com.heytap.msp.mobad.api.ad.RewardVideoAd opRewardVideoAd;
    private LiquidRewardVideoAd liquidRewardVideoAd;
    private AdInteractionListener interactionListener;
    private long showTime;

    public RewardVideoAdWrapper(String source) {
        super(source);
    }

    public RewardVideoAdWrapper(TTRewardVideoAd rewardVideoAd, UnifiedAdInfo adInfo) {
        this("tt");
        this.rewardVideoAd = rewardVideoAd;
        this.adInfo = adInfo;
    }

    public RewardVideoAdWrapper(KsRewardVideoAd ksRewardVideoAd, UnifiedAdInfo adInfo) {
        this("ks");
        this.ksRewardVideoAd = ksRewardVideoAd;
        this.adInfo = adInfo;
    }

    public RewardVideoAdWrapper(LiquidRewardVideoAd liquidRewardVideoAd, UnifiedAdInfo adInfo) {
        // The wrapper takes its source from the liquid ad's own source(), so source can be any
        // string. The liquid branch is reached when no earlier named source matches and this field
        // is set.
        this(liquidRewardVideoAd.source());
        this.liquidRewardVideoAd = liquidRewardVideoAd;
        this.adInfo = adInfo;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        if ("gdt".equals(source)) {
            GdtAdHelper.showRewardVideoAd(rewardVideoAD, adInfo);
        } else if ("ssp".equals(source)) {
            SspAdManager.showRewardVideo(rewardAd, adInfo);
        } else if ("op".equals(source)) {
            OppoAdManager.showRewardVideo(opRewardVideoAd);
        } else if ("noah".equals(source) && rewardedVideoAd != null) {
            rewardedVideoAd.show();
        } else if ("smb".equals(source) && windRewardVideoAd != null) {
            windRewardVideoAd.show(null);
        } else if ("tt".equals(source) && rewardVideoAd != null) {
            showTtRewardVideo(activity);
        } else if ("ks".equals(source) && ksRewardVideoAd != null) {
            showKsRewardVideo(activity);
        } else if (liquidRewardVideoAd != null) {
            showLiquidRewardVideo(activity);
        } else {
            AdEventReporter.reportNoShow(adInfo, source);
        }
    }

    private void showTtRewardVideo(Activity activity) {
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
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
                onComplete();
            }

            @Override
            public void onVideoError() {
                // This error callback carries no message, so the error is reported with an empty
                // string.
                onError("");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                    String errorMsg) {
                // Amount, name and error fields are dropped; only the verify flag reaches
                // onReward.
                onReward(rewardVerify);
            }

            @Override
            public void onSkippedVideo() {
                onSkip();
            }
        });
        rewardVideoAd.showRewardVideoAd(activity);
    }

    private void showKsRewardVideo(Activity activity) {
        ksRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                onClick();
            }

            @Override
            public void onPageDismiss() {
                // For "ks", dismissal of the page counts as the close.
                onClose();
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                onError(code + ":" + extra);
            }

            @Override
            public void onVideoPlayEnd() {
                onComplete();
            }

            @Override
            public void onVideoSkipToEnd(long playDuration) {
                // Skipping to the end counts as a skip; playDuration is not passed on.
                onSkip();
            }

            @Override
            public void onVideoPlayStart() {
                onShow();
            }

            @Override
            public void onRewardVerify() {
                // This callback carries no flag, so for "ks" the reward always counts as verified.
                onReward(true);
            }
        });
        ksRewardVideoAd.showRewardVideoAd(activity, new NoopVideoPlayConfig());
    }

    private void showLiquidRewardVideo(Activity activity) {
        liquidRewardVideoAd.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {
            @Override
            public void onAdShow() {
                onShow();
            }

            @Override
            public void onAdVideoBarClick() {
                onClick();
            }

            @Override
            public void onVideoComplete() {
                onComplete();
            }

            @Override
            public void onVideoError() {
                onError("");
            }

            @Override
            public void onSkippedVideo() {
                onSkip();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify) {
                onReward(rewardVerify);
            }

            @Override
            public void onAdClose() {
                onClose();
            }
        });
        liquidRewardVideoAd.showRewardVideoAd(activity, true);
    }

    private void onShow() {
        // Marks when playback became visible, as the start point for the exposure reported in
        // onClose.
        showTime = System.currentTimeMillis();
        AdEventReporter.reportImpress(adInfo);
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    private void onClick() {
        // The base reportClick adds a one-time download start report and install listener for app
        // ads.
        reportClick();
        if (interactionListener != null) {
            interactionListener.onAdVideoBarClick();
        }
    }

    private void onComplete() {
        AdEventReporter.reportAdComplete(adInfo);
        if (interactionListener != null) {
            interactionListener.onVideoComplete();
        }
    }

    private void onError(String message) {
        reportShowError(message);
        if (interactionListener != null) {
            interactionListener.onVideoError();
        }
    }

    private void onSkip() {
        AdEventReporter.reportSkip(adInfo);
        if (interactionListener != null) {
            interactionListener.onSkippedVideo();
        }
    }

    private void onReward(boolean rewardVerify) {
        if (interactionListener != null) {
            // The second argument is 2 while UnionAdLoader.feedDialogLocked is set and 1
            // otherwise; the last two arguments are always 0 and an empty string.
            interactionListener.onRewardVerify(rewardVerify, UnionAdLoader.feedDialogLocked ? 2 : 1, 0, "");
        }
        // The host is notified whether or not the reward verified; the reward itself is reported
        // only when it did.
        if (rewardVerify) {
            AdEventReporter.reportReward(adInfo);
        }
    }

    private void onClose() {
        // The replay dialog comes first, then the close and exposure reports, then preloading
        // keyed by adInfo. Exposure is now minus showTime: shown at 5 000 ms and closed at 35 000
        // ms gives 30 000.
        FeedDialogUtils.showAgainDialog(interactionListener, adInfo);
        AdEventReporter.reportClose(adInfo);
        AdEventReporter.reportExposure(adInfo, System.currentTimeMillis() - showTime);
        AdFetchDispatcher.preloadVideoAds(adInfo);
    }

    @Override
    public AdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    boolean isAdValid() {
        // Only the "gdt" object gets a network-side check; every other video stays valid until the
        // base class age limit runs out.
        if (rewardVideoAD != null) {
            return rewardVideoAD.isValid();
        }
        return true;
    }
}
