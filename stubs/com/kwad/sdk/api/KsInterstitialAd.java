// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): an interstitial ad, carrying a booked ad (its data in mAdTemplate).
// showInterstitialAd is the ad shown, its video played through and closed (onAdShow, onVideoPlayStart,
// onVideoPlayEnd, onAdClosed, onPageDismiss).
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdTemplate;

import adnetworks.AdBook;

public class KsInterstitialAd extends KsBookedAd {
    private final AdTemplate mAdTemplate;
    private AdInteractionListener listener;

    KsInterstitialAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdTemplate = adTemplate(bookedAd);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores both arguments; the SDK shows the ad in the given activity.
     */
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoPlayStart();
                listener.onVideoPlayEnd();
                listener.onAdClosed();
                listener.onPageDismiss();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }
}
