// Stand-in for the Sigmob ad SDK (com.sigmob.windad): a new-interstitial ad. loadAd() answers, on the main thread, with
// the first ad booked for the placement (onInterstitialAdPreLoadSuccess, onInterstitialAdLoadSuccess) or
// onInterstitialAdLoadError.
package com.sigmob.windad.newInterstitial;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBookedAd;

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
}
