/*
 * Holds one splash ad from one of several networks, picked by the source string fixed at
 * construction, and shows it inside a container supplied by the host. The "tt" and "ks"
 * constructors take the ad directly; the other networks' ads are attached afterwards through
 * setters or the public splashAd field. showSplashAd dispatches on source. For "tt" and "ks" it
 * installs listeners that report impression, click, skip and timeout and forward them to the
 * host's InteractionListener, while the other branches hand off to helper classes or to the
 * network object's own show call. The base class's isValid combines its age limit with isAdValid
 * here.
 */
package com.lannevel.union.sdk.ad;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.qq.e.ads.splash.SplashAD;
import com.sigmob.windad.Splash.WindSplashAD;

/**
 * 开屏广告：各广告网络的开屏对象，展示时放进宿主给的容器
 */
public final class BiddingSplashHolder extends UnionBaseAdImpl implements UnionSplashAd {
    /**
     * Ad for the "smb" source; the loader assigns it directly rather than through a setter.
     */
    public WindSplashAD splashAd;
    private SplashAD gdtSplashAD;
    private SplashAd bdSplashAd;
    private com.elravo.api.SplashAd noahSplashAd;
    private KsSplashScreenAd ksSplashAd;
    private CSJSplashAd ttSplashAd;
    private InteractionListener interactionListener;

    public BiddingSplashHolder(String source) {
        super(source);
    }

    public BiddingSplashHolder(CSJSplashAd ttSplashAd, UnifiedAdInfo adInfo) {
        this("tt");
        this.ttSplashAd = ttSplashAd;
        this.adInfo = adInfo;
    }

    public BiddingSplashHolder(KsSplashScreenAd ksSplashAd, UnifiedAdInfo adInfo) {
        this("ks");
        this.ksSplashAd = ksSplashAd;
        this.adInfo = adInfo;
    }

    @Override
    public void showSplashAd(ViewGroup container) {
        // For "ssp", "noah", "tt" and "ks" a null ad object falls through to reportNoShow, and so
        // does any source not listed.
        if ("gdt".equals(source)) {
            GdtAdHelper.showSplashAd(container, gdtSplashAD, adInfo);
        } else if ("ssp".equals(source) && bdSplashAd != null) {
            bdSplashAd.show(container);
        } else if ("noah".equals(source) && noahSplashAd != null) {
            noahSplashAd.showSplashAd(container);
        } else if ("smb".equals(source)) {
            SigmobAdBridge.showSplashAd(splashAd, container);
        } else if ("tt".equals(source) && ttSplashAd != null) {
            showTtSplash(container);
        } else if ("ks".equals(source) && ksSplashAd != null) {
            showKsSplash(container);
        } else {
            AdEventReporter.reportNoShow(adInfo, source);
        }
    }

    private void showTtSplash(ViewGroup container) {
        // The listener is attached before showSplashView, so events raised while the splash is
        // showing reach it.
        ttSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                AdEventReporter.reportImpress(adInfo);
                if (interactionListener != null) {
                    // The host listener receives null in place of a view, both here and on click.
                    interactionListener.onAdShow(null);
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                // The base reportClick also reports download start and registers an install
                // listener, but only on the first click of an app ad.
                reportClick();
                if (interactionListener != null) {
                    interactionListener.onAdClick(null);
                }
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                // closeType 1：点击跳过
                if (closeType == 1) {
                    AdEventReporter.reportSkip(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdSkip();
                    }
                } else {
                    AdEventReporter.reportTimeover(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdTimeOver();
                    }
                }
            }
        });
        ttSplashAd.showSplashView(container);
    }

    private void showKsSplash(ViewGroup container) {
        // The view is built with the container's context and with the listener in a single call,
        // so the handlers are in place before the view is attached.
        View view = ksSplashAd.getView(container.getContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                reportClick();
                if (interactionListener != null) {
                    interactionListener.onAdClick(null);
                }
            }

            @Override
            public void onAdShowError(int code, String message) {
                // The message is built as code plus ":" plus message, so code 5 with message "x"
                // gives "5:x". The host then gets onAdTimeOver, so it ends the splash the same way
                // as a normal finish.
                reportShowError(code + ":" + message);
                if (interactionListener != null) {
                    interactionListener.onAdTimeOver();
                }
            }

            @Override
            public void onAdShowEnd() {
                AdEventReporter.reportTimeover(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdTimeOver();
                }
            }

            @Override
            public void onAdShowStart() {
                AdEventReporter.reportImpress(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdShow(null);
                }
            }

            @Override
            public void onSkippedAd() {
                AdEventReporter.reportSkip(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdSkip();
                }
            }
        });
        // Clears the container first so that the ad view is its only child, then fills the
        // container in both dimensions.
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public SplashAD getSplashAD() {
        return gdtSplashAD;
    }

    @Override
    public void setSplashAd(SplashAD splashAD) {
        this.gdtSplashAD = splashAD;
    }

    @Override
    public SplashAd getBdSplashAd() {
        return bdSplashAd;
    }

    @Override
    public void setBdSplashAd(SplashAd bdSplashAd) {
        this.bdSplashAd = bdSplashAd;
    }

    @Override
    public com.elravo.api.SplashAd getNoahSplashAd() {
        return noahSplashAd;
    }

    @Override
    public void setNoahSplashAd(com.elravo.api.SplashAd noahSplashAd) {
        this.noahSplashAd = noahSplashAd;
    }

    @Override
    public KsSplashScreenAd getKsSplashAd() {
        return ksSplashAd;
    }

    /**
     * There are no setters for the "tt" and "ks" ads; only their constructors set them.
     */
    @Override
    public CSJSplashAd getTTSplashAd() {
        return ttSplashAd;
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
        // Only the "gdt" ad gets a network-side check, and it is checked whatever the source is;
        // every other splash stays valid until the base class age limit runs out.
        if (gdtSplashAD != null) {
            return gdtSplashAD.isValid();
        }
        return true;
    }
}
