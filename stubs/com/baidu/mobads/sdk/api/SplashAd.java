// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): a splash ad. load() answers, on the main thread, with
// the first ad booked for the ad place (network "ssp": onADLoaded, onAdCacheSuccess) or onAdFailed. show(container)
// puts the booked ad's plain view in the container: once attached the splash is shown through (onAdPresent,
// onAdExposed, onAdDismissed); a click on it calls onAdClick.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class SplashAd extends BaiduBookedAd {
    private final String adPlaceId;
    private final RequestParameters parameters;
    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        this.adPlaceId = adPlaceId;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void load() {
        AdBook.load("ssp", adPlaceId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                ad = ads.get(0);
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            }

            @Override
            public void noAd() {
                listener.onAdFailed(BaiduBookedAd.NO_AD_MSG);
            }
        });
    }

    /**
     * The splash is dismissed as soon as its view is attached, while the real SDK keeps it on
     * screen until it is skipped or times out.
     */
    public void show(ViewGroup container) {
        container.addView(new BookedAdView(container.getContext(), ad, new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
                listener.onAdExposed();
                listener.onAdDismissed();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        }));
    }
}
