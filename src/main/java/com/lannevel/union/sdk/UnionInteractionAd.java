/*
 * Declares the interstitial ad contract on top of the shared base ad. It exposes the network
 * interstitial object it wraps, with setters for two of them, and keeps one InteractionListener.
 * It shows itself on a given Activity. Click and show events carry the view, and a render failure
 * adds a message and a code. Loads report a list of ads or an error.
 */
package com.lannevel.union.sdk;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.List;

/**
 * 插屏广告
 */
public interface UnionInteractionAd extends UnionBaseAd {

    UnifiedInterstitialAD getUnifiedInterstitialAD();

    void setUnifiedInterstitialAD(UnifiedInterstitialAD interstitialAD);

    ExpressInterstitialAd getBdExpressInterstitialAd();

    void setBdExpressInterstitialAd(ExpressInterstitialAd interstitialAd);

    KsInterstitialAd getKsInterstitialAd();

    /**
     * The TT side of an interstitial is held as a full-screen video object, not as an interstitial
     * type.
     */
    TTFullScreenVideoAd getTTFullScreenVideoAd();

    InteractionListener getInteractionListener();

    void setInteractionListener(InteractionListener interactionListener);

    /**
     * 在当前页面上展示插屏
     */
    void showInteractionAd(Activity activity);

    interface InteractionListener {
        void onAdClick(View view);

        void onAdShow(View view);

        void onAdClose();

        void onRenderFail(View view, String message, int code);
    }

    interface UnionInteractionAdListener {
        void onLoad(List<UnionInteractionAd> ads);

        void onError(int code, String message);
    }
}
