/*
 * Declares the feed ad contract on top of the shared base ad. It has getters, and for some
 * networks setters, for the network object that filled the ad: NativeExpressADView, KsFeedAd,
 * NativeAd, ExpressResponse, NativeResponse or TTNativeExpressAd. Next to these come a generic
 * view, title and type, the render and lifecycle calls, and the list of views that should take
 * clicks. Callers attach a DislikeCallback and an InteractionListener, and loads report through
 * UnionFeedAdListener as a list of ads or an error.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elravo.api.NativeAd;
import com.kwad.sdk.api.KsFeedAd;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 信息流广告
 */
public interface UnionFeedAd extends UnionBaseAd {

    DislikeCallback getDislikeCallback();

    NativeExpressADView getGdtExpressFeedAd();

    InteractionListener getInteractionListener();

    KsFeedAd getKsFeedAd();

    NativeAd getNoahFeedAd();

    ExpressResponse getSspExpressFeedAd();

    NativeResponse getSspFeedAd();

    String getTitle();

    TTNativeExpressAd getTtNativeExpressAd();

    int getType();

    View getView();

    void release();

    void render();

    void resume();

    void setClickViews(List<View> views);

    void setDislikeCallback(DislikeCallback dislikeCallback);

    void setGdtExpressFeedAd(NativeExpressADView gdtFeedAd);

    void setInteractionListener(InteractionListener interactionListener);

    void setKsFeedAd(KsFeedAd ksFeedAd);

    void setSspFeedAd(NativeResponse sspFeedAd);

    void setTtNativeExpressAd(TTNativeExpressAd ttFeedAd);

    interface DislikeCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onRefuse();

        /**
         * 广告被网络侧关闭（关闭按钮或不感兴趣），与用户选择关闭一样收起广告
         */
        default void closeAdListener() {
            // Routes a network-side close into onSelected with position 0, a blank value and
            // enforce true. Implementations therefore collapse the ad through the same path as a
            // forced user dislike.
            onSelected(0, "", true);
        }
    }

    interface InteractionListener {
        void onAdClick(boolean clickOnTitle);

        /**
         * Click and show each come in two overloads, one with a boolean or no argument and one
         * with the view, so each network can report in its own shape.
         */
        void onAdClick(View view);

        void onAdShow();

        void onAdShow(View view);

        void onAdTimeOver();

        void onAdError(String message);

        void onAdDislike();

        void onAdStatusChanged(int progress);

        void onAdPrivacyClick();

        void onAdPrivacyClose();

        void onAdPrivacyShow();

        void onAdVideoPlayStart();

        void onAdVideoPlayComplete();

        void onAdVideoPlayError(String message);

        /**
         * Download progress carries the total and current byte counts as longs, together with the
         * file name and app name.
         */
        void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFinished(String fileName, String appName);

        void onInstalled(String fileName, String appName);

        void onRenderSuccess(View view, float width, float height);

        /**
         * This second render overload reports only success or failure, unlike the overload above,
         * which also passes the view and its size.
         */
        void onRenderSuccess(boolean success);
    }

    interface UnionFeedAdListener {
        void onLoad(List<UnionFeedAd> ads);

        void onError(int code, String message);
    }
}
