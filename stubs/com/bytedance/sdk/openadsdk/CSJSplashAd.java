// Stand-in for the Pangle (CSJ) ad SDK: a splash ad, with the booked ad's media extra info ("price" in cents,
// "request_id") and interaction type; its bidding notices (win, setPrice, loss) are kept on the booked ad.
// showSplashView(container) puts the booked ad's plain view in the container: once attached the splash is shown
// through to its countdown's end (onSplashAdShow, onSplashAdClose with close type 2); a click on it calls
// onSplashAdClick.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import java.util.Map;

import adnetworks.BookedAdView;

public class CSJSplashAd {
    private final BookedAd booked;
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(BookedAd booked) {
        this.booked = booked;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        container.addView(new BookedAdView(container.getContext(), booked.ad, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdShow(CSJSplashAd.this);
                listener.onSplashAdClose(CSJSplashAd.this, 2);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdClick(CSJSplashAd.this);
            }
        }));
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
