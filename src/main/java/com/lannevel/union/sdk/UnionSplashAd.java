/*
 * Declares the splash ad contract. The ad exposes the network splash object it wraps, keeps one
 * InteractionListener and draws itself into a ViewGroup that the caller supplies. Show, click,
 * skip and time-over go to the interaction listener. The load listener receives the ad, an error,
 * a timeout and a zoom-out call, and isSupportZoomOut lets it say whether zoom-out is supported.
 */
package com.lannevel.union.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.splash.SplashAD;

/**
 * 开屏广告
 */
public interface UnionSplashAd extends UnionBaseAd {

    SplashAD getSplashAD();

    void setSplashAd(SplashAD splashAD);

    SplashAd getBdSplashAd();

    void setBdSplashAd(SplashAd bdSplashAd);

    /**
     * Uses the fully qualified com.elravo.api.SplashAd because the simple name SplashAd is already
     * imported from com.baidu.mobads.sdk.api.
     */
    com.elravo.api.SplashAd getNoahSplashAd();

    void setNoahSplashAd(com.elravo.api.SplashAd noahSplashAd);

    KsSplashScreenAd getKsSplashAd();

    CSJSplashAd getTTSplashAd();

    InteractionListener getInteractionListener();

    void setInteractionListener(InteractionListener interactionListener);

    /**
     * 把开屏广告展示到容器里
     */
    void showSplashAd(ViewGroup container);

    interface InteractionListener {
        void onAdClick(View view);

        void onAdShow(View view);

        void onAdSkip();

        void onAdTimeOver();
    }

    interface UnionSplashAdListener {
        void onLoad(UnionSplashAd ad);

        void onError(int code, String message);

        void onTimeout();

        void onZoomOut();

        boolean isSupportZoomOut();
    }
}
