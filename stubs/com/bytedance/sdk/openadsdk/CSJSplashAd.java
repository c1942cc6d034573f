// Stand-in for the Pangle (CSJ) ad SDK: a splash ad, with the booked ad's media extra info ("price" in cents,
// "request_id") and interaction type; its bidding notices (win, setPrice, loss) are kept on the booked ad.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public class CSJSplashAd {
    private final BookedAd booked;

    CSJSplashAd(BookedAd booked) {
        this.booked = booked;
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
