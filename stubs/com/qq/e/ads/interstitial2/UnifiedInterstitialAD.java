// Stand-in for the Tencent GDT (YLH) ad SDK: an interstitial ad (half or full screen). loadAD / loadFullScreenAD answer
// from the ad book (network "gdt", code id = the placement id, its first booked ad): onADReceive, onVideoCached (a
// video ad), onRenderSuccess; onNoAD (5004 "no ad") when none is booked. show / showFullScreenAD put the ad's view over
// the activity: onADOpened, onADExposure; a click on it calls onADClicked, its close control onADClosed. Price
// (getECPM, cents) and extra info ("request_id") come from the booked ad; win/loss notices are kept on it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.BookedAd;

import java.util.List;
import java.util.Map;

import adnetworks.AdBook;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private BookedAd booked;
    private boolean shown;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Only kept here; GDT applies it to the video's playback.
     */
    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void loadAD() {
        AdBook.load(BookedAd.NETWORK, posId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                booked = new BookedAd(ads.get(0));
                shown = false;
                listener.onADReceive();
                if (booked.ad.hasVideo()) {
                    listener.onVideoCached();
                }
                listener.onRenderSuccess();
            }

            @Override
            public void noAd() {
                listener.onNoAD(BookedAd.noAd());
            }
        });
    }

    /**
     * Same as loadAD here; GDT loads a full-screen ad for showFullScreenAD.
     */
    public void loadFullScreenAD() {
        loadAD();
    }

    public boolean isValid() {
        return booked != null && booked.isValid();
    }

    public void show(Activity activity) {
        if (booked == null || shown) {
            return;
        }
        shown = booked.showOver(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
        if (shown) {
            AdBook.answer(new Runnable() {
                @Override
                public void run() {
                    listener.onADOpened();
                    listener.onADExposure();
                }
            });
        }
    }

    public void showFullScreenAD(Activity activity) {
        show(activity);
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

    /**
     * adnId is ignored; GDT reports it with the loss.
     */
    public void sendLossNotification(int price, int reason, String adnId) {
        if (booked != null) {
            booked.loss(price, reason);
        }
    }

    public void sendLossNotification(Map<String, Object> info) {
        if (booked != null) {
            booked.loss(info);
        }
    }
}
