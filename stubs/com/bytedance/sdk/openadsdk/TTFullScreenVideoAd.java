// Stand-in for the Pangle (CSJ) ad SDK: a full-screen video ad, with the booked ad's media extra info ("price" in
// cents, "request_id") and interaction type; its bidding notices (win, setPrice, loss) are kept on the booked ad.
// showFullScreenVideoAd is the video watched to the end and closed (onAdShow, onVideoComplete, onAdClose).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

import adnetworks.AdBook;

public class TTFullScreenVideoAd {
    private final BookedAd booked;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(BookedAd booked) {
        this.booked = booked;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and nothing is shown; the SDK plays the video in its own screen.
     */
    public void showFullScreenVideoAd(Activity activity) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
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
