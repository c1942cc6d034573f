// Stand-in support for the Tencent GDT (YLH) ad SDK stand-ins (not an SDK type): a booked ad of the ad book
// (adnetworks.AdBook, network "gdt") as the SDK's ad objects carry it: its price as the eCPM level, its extra info
// ("request_id", the booked ad's), the full-screen form of its plain view (adnetworks.BookedAdView.fill: the title
// and a "×" control that closes it) put over an activity, its expiry (half an hour after the load), and the win/loss
// notices it is sent ("win:<price>", "loss:<price>:<reason>" on the booked ad).
package com.qq.e.comm.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public final class BookedAd {
    public static final String NETWORK = "gdt";
    /** The SDK's code for a request that no ad fills. */
    public static final int NO_AD = 5004;
    /** How long a loaded ad can be shown. */
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    /** The application context GDTAdSdk was started with, for ads made without an activity. */
    public static Context appContext;

    public final AdBook.Ad ad;
    /** When the loaded ad expires. */
    public final long expireTimestamp = System.currentTimeMillis() + VALID_MILLIS;

    /** The booked ad as a load hands it out. */
    public BookedAd(AdBook.Ad ad) {
        this.ad = ad;
    }

    public static AdError noAd() {
        return new AdError(NO_AD, "no ad");
    }

    public static Context context(Context context) {
        return context != null ? context : appContext;
    }

    public boolean isValid() {
        return System.currentTimeMillis() < expireTimestamp;
    }

    public String ecpmLevel() {
        return String.valueOf(ad.price);
    }

    public Map<String, Object> extraInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("request_id", ad.requestId());
        return info;
    }

    public void win(Object price) {
        ad.notice("win", price);
    }

    /** A win notice in map form: the price the ad is expected to cost ("expectCostPrice", else "winPrice"). */
    public void win(Map<String, Object> info) {
        win(info.containsKey("expectCostPrice") ? info.get("expectCostPrice") : info.get("winPrice"));
    }

    public void loss(Object winPrice, Object reason) {
        ad.notice("loss", winPrice, reason);
    }

    public void loss(Map<String, Object> info) {
        loss(info.get("winPrice"), info.get("lossReason"));
    }

    /**
     * Puts the ad's view over the activity's content; a click on it runs click, its close control removes it and runs
     * close. False without an activity.
     */
    public boolean showOver(Activity activity, View.OnClickListener click, final Runnable close) {
        if (activity == null) {
            return false;
        }
        final FrameLayout screen = new FrameLayout(activity);
        screen.setOnClickListener(click);
        BookedAdView.fill(screen, ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) screen.getParent();
                if (parent != null) {
                    parent.removeView(screen);
                }
                close.run();
            }
        });
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
