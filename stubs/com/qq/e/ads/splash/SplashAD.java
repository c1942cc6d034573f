// Stand-in for the Tencent GDT (YLH) ad SDK: a splash ad. fetchAdOnly / fetchFullScreenAdOnly answer from the ad book
// (network "gdt", code id = the placement id, its first booked ad): onADLoaded (its expiry time; valid until then), or
// onNoAD (5004 "no ad") when none is booked. showAd / showFullScreenAd put the ad's view in the container:
// onADPresent, onADExposure; a click on it calls onADClicked, its close control (skip) removes it and calls
// onADDismissed. Price (getECPM, cents) and extra info ("request_id") come from the booked ad; win/loss notices are
// kept on it.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.BookedAd;

import java.util.List;
import java.util.Map;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class SplashAD {
    private final String posId;
    private final SplashADListener listener;
    private BookedAd booked;
    private boolean shown;

    /**
     * fetchTimeout and context are ignored in this stub; the SDK gives up a fetch that takes
     * longer than fetchTimeout milliseconds.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchTimeout) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        AdBook.load(BookedAd.NETWORK, posId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                booked = new BookedAd(ads.get(0));
                shown = false;
                listener.onADLoaded(booked.expireTimestamp);
            }

            @Override
            public void noAd() {
                listener.onNoAD(BookedAd.noAd());
            }
        });
    }

    public void fetchFullScreenAdOnly() {
        fetchAdOnly();
    }

    public boolean isValid() {
        return booked != null && booked.isValid();
    }

    public void showAd(ViewGroup container) {
        if (booked == null || shown || container == null) {
            return;
        }
        shown = true;
        final FrameLayout view = new FrameLayout(container.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        BookedAdView.fill(view, booked.ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                listener.onADDismissed();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // This stub has no countdown, so onADTick is never called; the SDK calls it as the skip
        // countdown runs.
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
                listener.onADExposure();
            }
        });
    }

    public void showFullScreenAd(ViewGroup container) {
        showAd(container);
    }

    public int getECPM() {
        return booked != null ? booked.ad.price : -1;
    }

    public String getECPMLevel() {
        return booked != null ? booked.ecpmLevel() : null;
    }

    public Map<String, Object> getExtraInfo() {
        return booked != null ? booked.extraInfo() : null;
    }

    public void sendWinNotification(int price) {
        if (booked != null) {
            booked.win(price);
        }
    }

    public void sendWinNotification(Map<String, Object> info) {
        if (booked != null) {
            booked.win(info);
        }
    }

    public void sendLossNotification(Map<String, Object> info) {
        if (booked != null) {
            booked.loss(info);
        }
    }
}
