// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): a reward video ad. load() answers, on the main
// thread, with the first ad booked for the ad place (network "ssp": onAdLoaded, onVideoDownloadSuccess) or onAdFailed;
// show() is the video watched to the end and closed (onAdShow, playCompletion, onRewardVerify, onAdClose).
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.List;
import java.util.UUID;

import adnetworks.AdBook;

public class RewardVideoAd extends BaiduBookedAd {
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private String userId;
    private String extraInfo;
    private RequestParameters parameters;
    private boolean showDialogOnSkip = true;
    private String requestId;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRequestParameters(RequestParameters parameters) {
        this.parameters = parameters;
    }

    public void setShowDialogOnSkip(boolean showDialogOnSkip) {
        this.showDialogOnSkip = showDialogOnSkip;
    }

    public void load() {
        final String loadRequestId = UUID.randomUUID().toString();
        AdBook.load("ssp", adPlaceId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                ad = ads.get(0);
                requestId = loadRequestId;
                listener.onAdLoaded();
                listener.onVideoDownloadSuccess();
            }

            @Override
            public void noAd() {
                listener.onAdFailed(BaiduBookedAd.NO_AD_MSG);
            }
        });
    }

    /**
     * Plays no video and reports a full watch with the reward at once, while the real SDK plays
     * the video first.
     */
    public void show() {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.playCompletion();
                listener.onRewardVerify(true);
                listener.onAdClose(1f);
            }
        });
    }

    /** The loaded ad's data: "request_id", the id of the request that loaded it. */
    public Object getAdDataForKey(String key) {
        return "request_id".equals(key) ? requestId : null;
    }

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdFailed(String msg);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onAdShow();

        void onAdClick();

        void onAdSkip(float playProgress);

        void playCompletion();

        void onRewardVerify(boolean rewardVerify);

        void onAdClose(float playProgress);
    }
}
