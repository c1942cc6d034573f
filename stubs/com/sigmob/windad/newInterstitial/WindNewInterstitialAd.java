// Stand-in for the Sigmob ad SDK (com.sigmob.windad): a new-interstitial ad. loadAd() answers, on the main thread, with
// the first ad booked for the placement (onInterstitialAdPreLoadSuccess, onInterstitialAdLoadSuccess) or
// onInterstitialAdLoadError. show(options) is the ad shown and closed (onInterstitialAdShow, onInterstitialAdClosed).
package com.sigmob.windad.newInterstitial;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBookedAd;

import java.util.Map;

import adnetworks.AdBook;

public class WindNewInterstitialAd extends WindBookedAd {
    private WindNewInterstitialAdListener listener;

    public WindNewInterstitialAd(WindNewInterstitialAdRequest request) {
        super(request.placementId);
    }

    public void setWindNewInterstitialAdListener(WindNewInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(String placementId) {
        listener.onInterstitialAdPreLoadSuccess(placementId);
        listener.onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    protected void failed(WindAdError error, String placementId) {
        listener.onInterstitialAdLoadError(error, placementId);
    }

    public void show(Map<String, Object> options) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShow(placementId);
                listener.onInterstitialAdClosed(placementId);
            }
        });
    }
}
