// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): a full-screen video ad, carrying a booked ad (its data in mAdInfo).
// showFullScreenVideoAd is the video watched to the end and closed (onVideoPlayStart, onVideoPlayEnd, onPageDismiss).
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdInfo;

import adnetworks.AdBook;

public class KsFullScreenVideoAd extends KsBookedAd {
    private final AdInfo mAdInfo;
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdInfo = adInfo(bookedAd);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                // Playback never fails or is skipped in this stub, unlike the SDK's
                // onVideoPlayError and onSkippedVideo.
                listener.onVideoPlayStart();
                listener.onVideoPlayEnd();
                listener.onPageDismiss();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
