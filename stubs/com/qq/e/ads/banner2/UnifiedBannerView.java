// Stand-in for the Tencent GDT (YLH) ad SDK: a banner ad, a view. loadAD answers from the ad book (network "gdt", code
// id = the placement id, its first booked ad): the view fills with it (title and a close control) and onADReceive is
// called; onNoAD (5004 "no ad") when none is booked. Attached to a window with an ad it calls onADExposure (once); a
// click on it calls onADClicked, its close control onADClosed. Price (getECPM, cents) comes from the booked ad;
// win/loss notices are kept on it.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.BookedAd;

import java.util.List;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private BookedAd booked;
    private int refreshSeconds;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(BookedAd.context(activity));
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (booked != null) {
                    UnifiedBannerView.this.listener.onADClicked();
                }
            }
        });
    }

    /** Seconds between banner refreshes (0: none); the stand-in's banner keeps its ad. */
    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void loadAD() {
        AdBook.load(BookedAd.NETWORK, posId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                booked = new BookedAd(ads.get(0));
                removeAllViews();
                BookedAdView.fill(UnifiedBannerView.this, booked.ad, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClosed();
                    }
                });
                listener.onADReceive();
                if (isAttachedToWindow()) {
                    expose();
                }
            }

            @Override
            public void noAd() {
                listener.onNoAD(BookedAd.noAd());
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (booked != null) {
            AdBook.answer(new Runnable() {
                @Override
                public void run() {
                    expose();
                }
            });
        }
    }

    private void expose() {
        if (!exposed) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public int getECPM() {
        return booked != null ? booked.ad.price : -1;
    }

    public String getECPMLevel() {
        return booked != null ? booked.ecpmLevel() : null;
    }

    public void sendWinNotification(int price) {
        if (booked != null) {
            booked.win(price);
        }
    }

    /**
     * adnId is ignored here; GDT reports it with the loss notice.
     */
    public void sendLossNotification(int price, int reason, String adnId) {
        if (booked != null) {
            booked.loss(price, reason);
        }
    }
}
