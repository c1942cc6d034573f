/*
 * Declares the rewarded video contract: one AdInteractionListener per ad, shown on an Activity. It
 * reports playback, close and skip events, plus a reward check that also says which reward step it
 * is for. Loads deliver a single ad or an error.
 */
package com.lannevel.union.sdk;

import android.app.Activity;

/**
 * 激励视频广告
 */
public interface UnionRewardVideoAd extends UnionBaseAd {

    AdInteractionListener getAdInteractionListener();

    void setAdInteractionListener(AdInteractionListener interactionListener);

    /**
     * 播放激励视频
     */
    void showRewardVideoAd(Activity activity);

    interface AdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        /**
         * @param rewardStep 1：激励视频的奖励，2：再看一个的奖励
         */
        void onRewardVerify(boolean rewardVerify, int rewardStep, int rewardAmount, String rewardName);
    }

    interface UnionRewardVideoAdListener {
        void onLoad(UnionRewardVideoAd ad);

        void onError(int code, String message);
    }
}
