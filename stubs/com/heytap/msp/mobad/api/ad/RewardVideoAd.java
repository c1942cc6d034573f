// Stand-in for the OPPO (HeyTap) union ad SDK (com.heytap.msp.mobad.api): a reward video ad. loadAd answers, on the main
// thread, with the first ad booked for the position (network "op": onAdSuccess) or with both forms of onAdFailed;
// showAd() is the video watched to the end and closed (onVideoPlayStart, onVideoPlayComplete, onReward,
// onVideoPlayClose). The bidding results it is sent are kept on the booked ad: notifyRankWin "win:<price>",
// notifyRankLoss "loss:<winPrice>:<code>".
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import java.util.List;

import adnetworks.AdBook;

public class RewardVideoAd {
    private static final int NO_AD = 10001;
    private static final String NO_AD_MSG = "no ad";

    private final String posId;
    private final IRewardVideoAdListener listener;
    private AdBook.Ad booked;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        AdBook.load("op", posId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                booked = ads.get(0);
                listener.onAdSuccess();
            }

            @Override
            public void noAd() {
                listener.onAdFailed(NO_AD, NO_AD_MSG);
                listener.onAdFailed(NO_AD_MSG);
            }
        });
    }

    public void showAd() {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                // Playback never fails in this stub, unlike the SDK, which can report
                // onVideoPlayError.
                listener.onVideoPlayStart();
                listener.onVideoPlayComplete();
                listener.onReward();
                listener.onVideoPlayClose(0);
            }
        });
    }

    public int getECPM() {
        return booked.price;
    }

    public void notifyRankWin(int price) {
        booked.notice("win", price);
    }

    public void notifyRankLoss(int code, String winBidder, int winPrice) {
        booked.notice("loss", winPrice, code);
    }
}
