/*
 * Declares the full-screen video contract that several ad kinds are delivered through. The ad
 * keeps one AdInteractionListener, shows itself over an Activity, and reports show, click, close,
 * completion, error, skip and a reward check. Loads deliver a single ad or an error.
 */
package com.lannevel.union.sdk;

import android.app.Activity;

/**
 * 全屏视频广告（全屏视频、全屏插屏、全屏开屏与全屏信息流都以它交付）
 */
public interface UnionFullScreenVideoAd extends UnionBaseAd {

    AdInteractionListener getAdInteractionListener();

    void setAdInteractionListener(AdInteractionListener interactionListener);

    /**
     * 在当前页面上全屏展示
     */
    void showFullScreenVideoAd(Activity activity);

    interface AdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    interface UnionFullScreenVideoAdListener {
        void onLoad(UnionFullScreenVideoAd ad);

        void onError(int code, String message);
    }
}
