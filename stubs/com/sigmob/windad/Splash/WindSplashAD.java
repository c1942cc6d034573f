// Stand-in for the Sigmob ad SDK (com.sigmob.windad): a splash ad. loadAd() answers, on the main thread, with the first
// ad booked for the placement (onSplashAdLoadSuccess) or onSplashAdLoadFail. show(container) puts the booked ad's plain
// view in the container: once attached the splash is shown through (onSplashAdShow, onSplashAdClose); a click on it
// calls onSplashAdClick.
package com.sigmob.windad.Splash;

import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBookedAd;

import adnetworks.BookedAdView;

public class WindSplashAD extends WindBookedAd {
    private final WindSplashADListener listener;
    private boolean shown;

    public WindSplashAD(WindSplashAdRequest request, WindSplashADListener listener) {
        super(request.placementId);
        this.listener = listener;
    }

    @Override
    protected void loaded(String placementId) {
        listener.onSplashAdLoadSuccess(placementId);
    }

    @Override
    protected void failed(WindAdError error, String placementId) {
        listener.onSplashAdLoadFail(error, placementId);
    }

    public boolean isReady() {
        return booked != null && !shown;
    }

    public void show(ViewGroup container) {
        shown = true;
        container.addView(new BookedAdView(container.getContext(), booked, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdShow(placementId);
                listener.onSplashAdClose(placementId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdClick(placementId);
            }
        }));
    }
}
