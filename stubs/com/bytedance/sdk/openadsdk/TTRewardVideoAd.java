// Stand-in for the Pangle (CSJ) ad SDK: a reward video ad, with the booked ad's media extra info ("price" in cents,
// "request_id") and interaction type; its bidding notices (win, setPrice, loss) are kept on the booked ad.
// showRewardVideoAd is the video watched to the end and closed (onAdShow, onVideoComplete, onRewardVerify, onAdClose).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

import adnetworks.AdBook;

public class TTRewardVideoAd {
    private final BookedAd booked;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    TTRewardVideoAd(BookedAd booked) {
        this.booked = booked;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
                // This stub always verifies the reward, with amount 0 and no reward name, and
                // never skips the video.
                listener.onRewardVerify(true, 0, "", 0, "");
                listener.onAdClose();
            }
        });
    }

    public Map<String, Object> getMediaExtraInfo() {
        return booked.mediaExtraInfo();
    }

    public int getInteractionType() {
        return booked.interactionType();
    }

    public void win(Double auctionPrice) {
        booked.win(auctionPrice);
    }

    public void setPrice(Double price) {
        booked.setPrice(price);
    }

    public void loss(Double price, String reason, String winBidder) {
        booked.loss(price, reason, winBidder);
    }
}
