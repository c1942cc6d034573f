/*
 * Wraps one filled ad from any of several networks so it can be played as a full-screen video.
 * showFullScreenVideoAd picks the first non-null network object in a fixed order. It either hands
 * that object to the network's own full-screen show, or builds a dialog overlay and puts the ad's
 * view into it. Network callbacks funnel into onShow, onClick and onClose, which report events and
 * forward them to the single AdInteractionListener. The paths share three pieces of state: the
 * overlay dialog, the show timestamp and the closed flag, which lets onClose run at most once per
 * holder.
 */
package com.lannevel.union.sdk.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.ExpressInteractionListener;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.NoopVideoPlayConfig;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.bidding.AdFetchDispatcher;
import com.lannevel.union.sdk.bidding.DuplicateCreativeChecker;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAd;

/**
 * 全屏视频缓存里的广告：全屏视频、全屏插屏，以及当全屏视频用的开屏和模板信息流。
 * 视频类用各网络自己的全屏展示；开屏和信息流放进盖住当前页面的全屏弹层里展示，关闭弹层即关闭广告。
 * 广点通、百度、Sigmob 的展示事件在加载时的监听里处理，头条、快手和百度模板信息流的在这里挂上并上报
 */
public final class AdHolder extends UnionBaseAdImpl implements UnionFullScreenVideoAd {
    /**
     * One public field per network object this holder can wrap, and each constructor sets only
     * one. showFullScreenVideoAd acts on the first non-null field in its own check order, which
     * differs from this declaration order.
     */
    public TTFullScreenVideoAd fullScreenVideoAd;
    public TTNativeExpressAd expressAd;
    public CSJSplashAd ttSplashAd;
    public UnifiedInterstitialAD interstitialAd;
    public NativeExpressADView expressFeedAd;
    public SplashAD splashAd;
    public KsFullScreenVideoAd ksFullScreenVideoAd;
    public KsInterstitialAd ksInterstitialAd;
    public KsSplashScreenAd ksSplashScreenAd;
    public KsFeedAd ksFeedAd;
    public ExpressInterstitialAd expressInterstitialAd;
    public ExpressResponse fullScreenAd;
    public SplashAd bdSplashAd;
    public WindNewInterstitialAd newInterstitialAd;
    public WindSplashAD windSplashAd;
    // 放在全屏弹层里展示的广告：渲染失败或被网络关闭时收起弹层
    public RenderCallback renderCallback;
    /**
     * Single receiver for show, click, close, video and reward events. Every forward checks it for
     * null, so reporting still happens when no listener is set.
     */
    private AdInteractionListener interactionListener;
    /**
     * The dialog currently covering the page, or null when none is open; closeOverlay clears it.
     */
    private Dialog overlay;
    /**
     * Epoch millis of the latest show signal. openOverlay sets it, and onShow sets it again; if
     * neither ran it stays 0, which onClose treats as zero display time.
     */
    private long showTime;
    /**
     * Set by the first onClose. The later close signals (close label, network close, render
     * failure) then neither report nor reward a second time.
     */
    private boolean closed;

    /**
     * Base constructor that the typed constructors chain to. source goes to the superclass and
     * adInfo goes to the inherited field, while every network field stays null until it is
     * assigned.
     */
    public AdHolder(UnifiedAdInfo adInfo, String source) {
        super(source);
        this.adInfo = adInfo;
    }

    /**
     * The typed constructors tag the source by network: TT objects get "tt", KS objects get "ks",
     * and an ExpressResponse gets "ssp".
     */
    public AdHolder(TTFullScreenVideoAd fullScreenVideoAd, UnifiedAdInfo adInfo) {
        this(adInfo, "tt");
        this.fullScreenVideoAd = fullScreenVideoAd;
    }

    public AdHolder(TTNativeExpressAd expressAd, UnifiedAdInfo adInfo) {
        this(adInfo, "tt");
        this.expressAd = expressAd;
    }

    public AdHolder(KsFullScreenVideoAd ksFullScreenVideoAd, UnifiedAdInfo adInfo) {
        this(adInfo, "ks");
        this.ksFullScreenVideoAd = ksFullScreenVideoAd;
    }

    public AdHolder(KsFeedAd ksFeedAd, UnifiedAdInfo adInfo) {
        this(adInfo, "ks");
        this.ksFeedAd = ksFeedAd;
    }

    public AdHolder(ExpressResponse fullScreenAd, UnifiedAdInfo adInfo) {
        this(adInfo, "ssp");
        this.fullScreenAd = fullScreenAd;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        // The first non-null field wins. For example, a holder with both interstitialAd and
        // fullScreenVideoAd set shows only the interstitial. Branches that call openOverlay get
        // the close label, which runs onClose; the others use the network's own full-screen UI.
        if (interstitialAd != null) {
            GdtAdHelper.showFullScreenInteractionAd(interstitialAd, activity);
        } else if (splashAd != null) {
            GdtAdHelper.showFullScreenSplashAd(openOverlay(activity), splashAd);
        } else if (expressFeedAd != null) {
            // The view is put into the overlay before render is called. If a render failure is
            // reported to renderCallback, it dismisses the overlay, and only for this kind does it
            // also run onClose.
            openOverlay(activity).addView(expressFeedAd);
            expressFeedAd.render();
        } else if (expressInterstitialAd != null) {
            SspAdManager.showExpressInterstitial(expressInterstitialAd, adInfo, activity);
        } else if (bdSplashAd != null) {
            bdSplashAd.show(openOverlay(activity));
        } else if (fullScreenAd != null) {
            showSspExpress(activity);
        } else if (newInterstitialAd != null) {
            newInterstitialAd.show(null);
        } else if (windSplashAd != null) {
            SigmobAdBridge.showSplashAd(windSplashAd, openOverlay(activity));
        } else if (fullScreenVideoAd != null) {
            showTtFullScreenVideo(activity);
        } else if (expressAd != null) {
            showTtExpress(activity);
        } else if (ttSplashAd != null) {
            showTtSplash(activity);
        } else if (ksFullScreenVideoAd != null) {
            showKsFullScreenVideo(activity);
        } else if (ksSplashScreenAd != null) {
            showKsSplash(activity);
        } else if (ksFeedAd != null) {
            showKsFeed(activity);
        } else {
            // No network object is set, so nothing is shown and the miss is reported with adInfo
            // and source. The listener receives no callback.
            AdEventReporter.reportNoShow(adInfo, source);
        }
    }

    private void showTtFullScreenVideo(Activity activity) {
        // The listener is attached before showFullScreenVideoAd, so show, click and close reach
        // the shared onShow, onClick and onClose.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(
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
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }
            }

            @Override
            public void onSkippedVideo() {
                // The skip is reported and forwarded here, but the reward is still decided later
                // in onClose from the display time.
                AdEventReporter.reportSkip(adInfo);
                if (interactionListener != null) {
                    interactionListener.onSkippedVideo();
                }
            }
        });
        fullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    private void showTtExpress(Activity activity) {
        // The overlay is opened first so the anonymous listener has a final container to add the
        // rendered view to. Until render succeeds, the overlay shows only the black background and
        // the close label.
        final ViewGroup container = openOverlay(activity);
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                onClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                onShow();
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                // The reason is formatted as "tt code:message", so code 40 with message "x" gives
                // "tt 40:x". openOverlay has already set showTime, so onClose still reports a
                // display time counted from when the overlay opened.
                AdEventReporter.reportRenderFailed("tt " + code + ":" + message);
                closeOverlay();
                onClose();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                container.addView(view);
            }
        });
        expressAd.render();
    }

    private void showTtSplash(Activity activity) {
        ViewGroup container = openOverlay(activity);
        // Every close type from the network dismisses the overlay and runs onClose, because
        // closeType is not inspected.
        ttSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                onShow();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                onClick();
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                closeOverlay();
                onClose();
            }
        });
        ttSplashAd.showSplashView(container);
    }

    private void showKsFullScreenVideo(Activity activity) {
        // On this path the video start counts as the show, and the page dismiss counts as the
        // close.
        ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(
                new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClicked() {
                onClick();
            }

            @Override
            public void onPageDismiss() {
                onClose();
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                // Reports "code:extra", so 2 and 5 give "2:5", and tells the listener about the
                // error. It does not close: closing waits for onPageDismiss.
                reportShowError(code + ":" + extra);
                if (interactionListener != null) {
                    interactionListener.onVideoError();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoPlayStart() {
                onShow();
            }

            @Override
            public void onSkippedVideo() {
                AdEventReporter.reportSkip(adInfo);
                if (interactionListener != null) {
                    interactionListener.onSkippedVideo();
                }
            }
        });
        ksFullScreenVideoAd.showFullScreenVideoAd(activity, new NoopVideoPlayConfig());
    }

    private void showKsSplash(Activity activity) {
        ViewGroup container = openOverlay(activity);
        // The view is built with its listener attached and only then added to the overlay. Show
        // error, show end and skip each dismiss the overlay and run onClose, and the closed flag
        // keeps repeated closes harmless.
        View view = ksSplashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                onClick();
            }

            @Override
            public void onAdShowError(int code, String message) {
                reportShowError(code + ":" + message);
                closeOverlay();
                onClose();
            }

            @Override
            public void onAdShowEnd() {
                closeOverlay();
                onClose();
            }

            @Override
            public void onAdShowStart() {
                onShow();
            }

            @Override
            public void onSkippedAd() {
                AdEventReporter.reportSkip(adInfo);
                closeOverlay();
                onClose();
            }
        });
        container.addView(view);
    }

    private void showKsFeed(Activity activity) {
        // Only the dislike event closes the ad from the network side. The download-tips dialog
        // callbacks are left empty, so those dialogs change no state here.
        ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                onClick();
            }

            @Override
            public void onAdShow() {
                onShow();
            }

            @Override
            public void onDislikeClicked() {
                closeOverlay();
                onClose();
            }

            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }

            @Override
            public void onDownloadTipsDialogCancel() {
            }
        });
        // The feed view goes into the overlay straight away, without a render step. Apart from
        // dislike, only the overlay's close label closes it.
        openOverlay(activity).addView(ksFeedAd.getFeedView(activity));
    }

    private void showSspExpress(Activity activity) {
        // Same flow as the TT express path: the listener is set first and render is called last.
        // The view is added on success, and a failure is reported as "ssp code:message" before the
        // overlay closes.
        final ViewGroup container = openOverlay(activity);
        fullScreenAd.setInteractionListener(new ExpressInteractionListener() {
            @Override
            public void onAdClick(boolean clickOnTitle) {
                onClick();
            }

            @Override
            public void onAdShow() {
                onShow();
            }

            @Override
            public void onRenderFail(int code, String message) {
                AdEventReporter.reportRenderFailed("ssp " + code + ":" + message);
                closeOverlay();
                onClose();
            }

            @Override
            public void onRenderSuccess() {
                container.addView(fullScreenAd.getExpressAdView());
            }

            // Video start is ignored because onAdShow already counts the show. Video errors below
            // are forwarded without closing the overlay.
            @Override
            public void onAdVideoPlayStart() {
            }

            @Override
            public void onAdVideoPlayComplete() {
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }
            }

            @Override
            public void onAdVideoPlayError(String message) {
                if (interactionListener != null) {
                    interactionListener.onVideoError();
                }
            }
        });
        fullScreenAd.render();
    }

    // 盖住当前页面的全屏弹层，右上角可关闭
    private ViewGroup openOverlay(Activity activity) {
        // Layering is a black root, a full-size container for the ad, and a close label added
        // after it so it draws on top at the top-end corner. The inner container is what gets
        // returned, so ad views sit beneath the label.
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        FrameLayout container = new FrameLayout(activity);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        // Converts 12dp to pixels with the display density; for example, density 3.0 gives 36 px
        // of padding on every side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        closeView.setPadding(padding, padding, padding, padding);
        root.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        // The dialog is not cancelable, so a back press or an outside touch cannot dismiss it
        // without onClose. Dismissal goes through closeOverlay, from the close label or from the
        // ad's own close events.
        dialog.setCancelable(false);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeOverlay();
                onClose();
            }
        });
        // Each call replaces renderCallback with a new one tied to this overlay. The field is
        // public, so a render result can be reported from outside this class.
        renderCallback = new RenderCallback() {
            @Override
            public void onRenderFail(String message) {
                BLogger.d("UAD_LOG", "全屏弹层收起 " + message);
                closeOverlay();
                // 广点通模板信息流渲染失败时网络侧不会回调关闭
                if (expressFeedAd != null) {
                    onClose();
                }
            }

            // A render success needs no action here.
            @Override
            public void onRenderSuccess() {
            }
        };
        // The dialog is stored before show, so closeOverlay can reach it from any later callback.
        overlay = dialog;
        dialog.show();
        // 弹层里的广告展示事件可能不经过这里，以弹层出现时刻作为展示起点
        showTime = System.currentTimeMillis();
        return container;
    }

    private void closeOverlay() {
        // Dismisses the dialog only if it is still showing, and always drops the reference. A
        // second call, as several close paths make, therefore does nothing.
        if (overlay != null && overlay.isShowing()) {
            overlay.dismiss();
        }
        overlay = null;
    }

    private void onShow() {
        // Moves showTime from the overlay opening to the real show moment, so display time counts
        // from when the ad appeared. A second show signal moves it again.
        showTime = System.currentTimeMillis();
        AdEventReporter.reportImpress(adInfo);
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    private void onClick() {
        // The click is reported through the inherited reportClick. The listener hears every click
        // as onAdVideoBarClick, whatever the network event was.
        reportClick();
        if (interactionListener != null) {
            interactionListener.onAdVideoBarClick();
        }
    }

    // 看够奖励时长才给奖励
    private void onClose() {
        // Only the first call gets past this check. Later close signals from the label, a render
        // failure or the network return here with no further reporting.
        if (closed) {
            return;
        }
        closed = true;
        // Display time in ms: showTime 10,000 and now 25,000 give 15,000. With showTime 0 the
        // result is 0, and that is what the reward check receives.
        long showDuration = showTime > 0 ? System.currentTimeMillis() - showTime : 0;
        AdEventReporter.reportExposure(adInfo, showDuration);
        AdEventReporter.reportClose(adInfo);
        AdEventReporter.reportAdComplete(adInfo);
        // The reward decision comes only from DuplicateCreativeChecker, given adInfo and the
        // display time. It is reported before the listener hears of it.
        boolean isReward = DuplicateCreativeChecker.isRewardTimeReached(adInfo, showDuration);
        if (isReward) {
            AdEventReporter.reportReward(adInfo);
        }
        if (interactionListener != null) {
            // The listener gets onRewardVerify before onAdClose, with amount 0 and a blank name,
            // even when isReward is false.
            interactionListener.onRewardVerify(isReward, 0, "");
            interactionListener.onAdClose();
        }
        // A preload is started after the first close, whether or not a listener is set and whether
        // or not a reward was given.
        AdFetchDispatcher.preloadVideoAds(adInfo);
    }

    public boolean isApp() {
        // Returns false when adInfo is null, so callers need no null check.
        return adInfo != null && adInfo.isApp;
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
        // Only four kinds ask their network object, and the first non-null one decides. Every
        // other kind, including the TT and KS objects, counts as valid.
        if (interstitialAd != null) {
            return interstitialAd.isValid();
        }
        if (expressFeedAd != null) {
            return expressFeedAd.isValid();
        }
        if (splashAd != null) {
            return splashAd.isValid();
        }
        if (fullScreenAd != null) {
            return fullScreenAd.isAdAvailable();
        }
        return true;
    }

    /**
     * Lets the outcome of rendering an ad placed in the overlay be reported back; the only
     * instance built here is the one in openOverlay.
     */
    public interface RenderCallback {
        void onRenderFail(String message);

        void onRenderSuccess();
    }
}
