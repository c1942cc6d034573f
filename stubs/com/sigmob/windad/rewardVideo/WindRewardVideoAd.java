// Stand-in for the Sigmob ad SDK (com.sigmob.windad): a reward video ad. loadAd() answers, on the main thread, with the
// first ad booked for the placement (onRewardAdPreLoadSuccess, onRewardAdLoadSuccess) or onRewardAdLoadError.
// show(options) is the video watched to the end and closed (onRewardAdPlayStart, onRewardAdPlayEnd,
// onRewardAdRewarded, onRewardAdClosed).
package com.sigmob.windad.rewardVideo;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBookedAd;

import java.util.Map;

import adnetworks.AdBook;

public class WindRewardVideoAd extends WindBookedAd {
    private WindRewardVideoAdListener listener;

    public WindRewardVideoAd(WindRewardAdRequest request) {
        super(request.placementId);
    }

    public void setWindRewardVideoAdListener(WindRewardVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(String placementId) {
        listener.onRewardAdPreLoadSuccess(placementId);
        listener.onRewardAdLoadSuccess(placementId);
    }

    @Override
    protected void failed(WindAdError error, String placementId) {
        listener.onRewardAdLoadError(error, placementId);
    }

    public void show(Map<String, Object> options) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onRewardAdPlayStart(placementId);
                listener.onRewardAdPlayEnd(placementId);
                listener.onRewardAdRewarded(new WindRewardInfo(true), placementId);
                listener.onRewardAdClosed(placementId);
            }
        });
    }
}
