/*
 * Declares a reward video ad: its cache time, app flag, cpm, id, type, payload, backup list of
 * other exchanges, uuid, extra info and source. It also declares showing it in an activity and the
 * listeners for playback, reward, close and loading.
 */
package com.lannevel.adx.sdk;

import android.app.Activity;

import java.util.List;

/**
 * A reward video ad of the exchange.
 */
public interface LiquidRewardVideoAd {
    String getCacheTime();

    boolean isApp();

    String getCpm();

    String getId();

    int getType();

    String getPayload();

    List<String> getAdxBackupList();

    String getUuid();

    String getExtraInfo();

    void showRewardVideoAd(Activity activity, boolean showSkipBtn);

    void setInteractionListener(InteractionListener interactionListener);

    InteractionListener getInteractionListener();

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    LiquidAdDownloadListener getDownloadListener();

    String source();

    /**
     * RewardVideoActivity calls onAdShow once, when the video first starts, and onAdVideoBarClick
     * on each tap. At the end it calls onVideoComplete and then onRewardVerify(true). A close
     * before the end gives onSkippedVideo, and the page's destruction gives onAdClose.
     */
    interface InteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }

    /**
     * The loaded ad may hold no bid, only a backup list; see AdDispatcher.loadRewardVideoAd.
     */
    interface RewardVideoAdListener {
        void onLoad(LiquidRewardVideoAd ad);

        void onError(int code, String message);
    }
}
