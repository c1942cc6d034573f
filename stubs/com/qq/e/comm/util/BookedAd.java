// Stand-in support for the Tencent GDT (YLH) ad SDK stand-ins (not an SDK type): a booked ad of the ad book
// (adnetworks.AdBook, network "gdt") as the SDK's ad objects carry it: its price, its extra info ("request_id", one
// per booked ad, so a second load of the same creative carries the same id), its plain view (a FrameLayout with the
// title in a TextView, and a "×" TextView, content description "close", that closes it), the full-screen form of that
// view put over an activity, its expiry (half an hour after the load), and the win/loss notices it is sent
// ("win:<price>", "loss:<price>:<reason>" on the booked ad).
package com.qq.e.comm.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import adnetworks.AdBook;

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
    private final String requestId;

    /** The booked ad as a load hands it out. */
    public BookedAd(AdBook.Ad ad) {
        this.ad = ad;
        this.requestId = NETWORK + "-" + ad.codeId + "-" + Integer.toHexString(System.identityHashCode(ad));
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

    public boolean hasVideo() {
        return ad.videoUrl != null && ad.videoUrl.length() > 0;
    }

    public String ecpmLevel() {
        return String.valueOf(ad.price);
    }

    public Map<String, Object> extraInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("request_id", requestId);
        return info;
    }

    public void win(Object price) {
        ad.notices.add("win:" + price);
    }

    /** A win notice in map form: the price the ad is expected to cost ("expectCostPrice", else "winPrice"). */
    public void win(Map<String, Object> info) {
        win(info.containsKey("expectCostPrice") ? info.get("expectCostPrice") : info.get("winPrice"));
    }

    public void loss(Object winPrice, Object reason) {
        ad.notices.add("loss:" + winPrice + ":" + reason);
    }

    public void loss(Map<String, Object> info) {
        loss(info.get("winPrice"), info.get("lossReason"));
    }

    /** Fills the layout with the ad's title and its close control. */
    public void fill(FrameLayout layout, View.OnClickListener close) {
        TextView title = new TextView(layout.getContext());
        title.setText(ad.title);
        layout.addView(title);
        TextView closeView = new TextView(layout.getContext());
        closeView.setText("×");
        closeView.setContentDescription("close");
        closeView.setOnClickListener(close);
        layout.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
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
        fill(screen, new View.OnClickListener() {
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

    /** Runs shown (once) when the view is attached to a window: at once if it already is. */
    public static void whenShown(View view, final Runnable shown) {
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
