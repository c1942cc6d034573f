// Stand-in support for the Pangle (CSJ) ad SDK stand-ins (not an SDK type): a booked ad of the ad book
// (adnetworks.AdBook, network "tt") as the SDK's ad objects carry it: its media extra info ("price" in cents, an
// Integer, and "request_id", the booked ad's), its interaction type (download for an app), its plain view
// (adnetworks.BookedAdView.fill: the title and, for an ad that can be closed, a "×" control that closes it), and the
// bidding notices it is sent ("win:<price>", "price:<price>", "loss:<price>:<reason>" on the booked ad, prices rounded
// to whole cents).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

final class BookedAd {
    static final String NETWORK = "tt";
    /** The SDK's code for a request that no ad fills. */
    static final int NO_AD = 20001;
    static final String NO_AD_MESSAGE = "no ad";

    /** The application context TTAdSdk was initialized with, for ads made without an activity. */
    static Context appContext;

    final AdBook.Ad ad;

    BookedAd(AdBook.Ad ad) {
        this.ad = ad;
    }

    static Context context(Context context) {
        return context != null ? context : appContext;
    }

    Map<String, Object> mediaExtraInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("price", Integer.valueOf(ad.price));
        info.put("request_id", ad.requestId());
        return info;
    }

    int interactionType() {
        return ad.app ? TTAdConstant.INTERACTION_TYPE_DOWNLOAD : TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    void win(Double auctionPrice) {
        ad.notice("win", cents(auctionPrice));
    }

    void setPrice(Double price) {
        ad.notice("price", cents(price));
    }

    void loss(Double price, String reason, String winBidder) {
        ad.notice("loss", cents(price), reason);
    }

    private static String cents(Double price) {
        return price == null ? "" : String.valueOf(Math.round(price));
    }

    /** A plain view of the ad: its title, and its close control when close is given. */
    FrameLayout view(Context context, View.OnClickListener close) {
        FrameLayout layout = new FrameLayout(context);
        BookedAdView.fill(layout, ad, close);
        return layout;
    }
}
