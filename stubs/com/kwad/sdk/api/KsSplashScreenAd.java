// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): a splash ad, carrying a booked ad (its data in mAdTemplate).
// getView(context, listener) is the booked ad's plain view: once attached the splash is shown through (onAdShowStart,
// onAdShowEnd); a click on it calls onAdClicked.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.core.response.model.AdTemplate;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class KsSplashScreenAd extends KsBookedAd {
    private final AdTemplate mAdTemplate;

    KsSplashScreenAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdTemplate = adTemplate(bookedAd);
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        return new BookedAdView(context, bookedAd, new Runnable() {
            @Override
            public void run() {
                listener.onAdShowStart();
                listener.onAdShowEnd();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        });
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String message);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }
}
