// Stand-in support for the Pangle (CSJ) ad SDK stand-ins (not an SDK type): a booked ad of the ad book
// (adnetworks.AdBook, network "tt") as the SDK's ad objects carry it: its media extra info ("price" in cents, an
// Integer, and "request_id", one per booked ad, so a second load of the same creative carries the same id), its
// interaction type (download for an app), its plain view (a FrameLayout with the title in a TextView and, for an ad
// that can be closed, a "×" TextView, content description "close", that closes it), and the bidding notices it is
// sent ("win:<price>", "price:<price>", "loss:<price>:<reason>" on the booked ad, prices rounded to whole cents).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import adnetworks.AdBook;

final class BookedAd {
    static final String NETWORK = "tt";
    /** The SDK's code for a request that no ad fills. */
    static final int NO_AD = 20001;
    static final String NO_AD_MESSAGE = "no ad";

    /** The application context TTAdSdk was initialized with, for ads made without an activity. */
    static Context appContext;

    final AdBook.Ad ad;
    private final String requestId;

    BookedAd(AdBook.Ad ad) {
        this.ad = ad;
        this.requestId = NETWORK + "-" + ad.codeId + "-" + Integer.toHexString(System.identityHashCode(ad));
    }

    static Context context(Context context) {
        return context != null ? context : appContext;
    }

    boolean hasVideo() {
        return ad.videoUrl != null && ad.videoUrl.length() > 0;
    }

    Map<String, Object> mediaExtraInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("price", Integer.valueOf(ad.price));
        info.put("request_id", requestId);
        return info;
    }

    int interactionType() {
        return ad.app ? TTAdConstant.INTERACTION_TYPE_DOWNLOAD : TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    void win(Double auctionPrice) {
        ad.notices.add("win:" + cents(auctionPrice));
    }

    void setPrice(Double price) {
        ad.notices.add("price:" + cents(price));
    }

    void loss(Double price, String reason, String winBidder) {
        ad.notices.add("loss:" + cents(price) + ":" + reason);
    }

    private static String cents(Double price) {
        return price == null ? "" : String.valueOf(Math.round(price));
    }

    /** A plain view of the ad: its title, and its close control when close is given. */
    FrameLayout view(Context context, View.OnClickListener close) {
        FrameLayout layout = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setText(ad.title);
        layout.addView(title);
        if (close == null) {
            return layout;
        }
        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setContentDescription("close");
        closeView.setOnClickListener(close);
        layout.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return layout;
    }

    /** Runs shown (once, on the main thread) when the view is attached to a window: at once if it already is. */
    static void whenShown(View view, final Runnable shown) {
        if (view.isAttachedToWindow()) {
            AdBook.answer(shown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                AdBook.answer(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
