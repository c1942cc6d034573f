// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): a reward video ad, carrying a booked ad (its data in mAdInfo).
// showRewardVideoAd is the video watched to the end and closed (onVideoPlayStart, onVideoPlayEnd, onRewardVerify,
// onPageDismiss).
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdInfo;

import adnetworks.AdBook;

public class KsRewardVideoAd extends KsBookedAd {
    private final AdInfo mAdInfo;
    private RewardAdInteractionListener listener;

    KsRewardVideoAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdInfo = adInfo(bookedAd);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores both arguments; the SDK plays the video in the given activity.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
                listener.onVideoPlayEnd();
                listener.onRewardVerify();
                listener.onPageDismiss();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoSkipToEnd(long playDuration);

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
