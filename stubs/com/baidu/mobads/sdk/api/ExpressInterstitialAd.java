// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): an express interstitial ad. load() answers, on the
// main thread, with the first ad booked for the ad place (network "ssp": onADLoaded, onAdCacheSuccess) or onNoAd;
// show() is the ad seen through and closed (onADExposed, onAdClose).
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import adnetworks.AdBook;

public class ExpressInterstitialAd extends BaiduBookedAd {
    private final String adPlaceId;
    private ExpressInterstitialListener listener;
    private boolean shown;

    public ExpressInterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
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
                listener.onNoAd(BaiduBookedAd.NO_AD, BaiduBookedAd.NO_AD_MSG);
            }
        });
    }

    public boolean isReady() {
        return ad != null && !shown;
    }

    /**
     * Displays nothing and reports exposure and close at once, while the real SDK shows the ad
     * over the activity first.
     */
    public void show(Activity activity) {
        shown = true;
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onADExposed();
                listener.onAdClose();
            }
        });
    }
}
