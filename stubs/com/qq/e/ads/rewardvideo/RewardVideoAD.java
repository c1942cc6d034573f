// Stand-in for the Tencent GDT (YLH) ad SDK: a reward video ad. loadAD answers from the ad book (network "gdt", code id
// = the placement id, its first booked ad): onADLoad, onVideoCached; onError (5004 "no ad") when none is booked.
// showAD puts the ad's view over the activity it was made with and plays the video: onADShow, onADExpose, onReward
// ("transId"), onVideoComplete; a click on it calls onADClick, its close control onADClose. Price (getECPM, cents) and
// extra info ("request_id") come from the booked ad; win/loss notices are kept on it.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.comm.util.BookedAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adnetworks.AdBook;

public class RewardVideoAD {
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions verificationOptions;
    private BookedAd booked;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verificationOptions = options;
    }

    public void loadAD() {
        AdBook.load(BookedAd.NETWORK, posId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                booked = new BookedAd(ads.get(0));
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            }

            @Override
            public void noAd() {
                listener.onError(BookedAd.noAd());
            }
        });
    }

    public boolean isValid() {
        return booked != null && booked.isValid();
    }

    public void showAD() {
        if (booked == null || shown) {
            return;
        }
        shown = true;
        booked.showOver(context instanceof Activity ? (Activity) context : null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onADClose();
            }
        });
        // These all fire at once in this stub with no video played; the SDK sends them as the
        // video plays.
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                Map<String, Object> reward = new HashMap<String, Object>();
                reward.put("transId", booked.extraInfo().get("request_id"));
                listener.onReward(reward);
                listener.onVideoComplete();
            }
        });
    }

    public int getECPM() {
        return booked != null ? booked.ad.price : -1;
    }

    public String getECPMLevel() {
        return booked != null ? booked.ecpmLevel() : null;
    }

    public String getAdNetWorkName() {
        return BookedAd.NETWORK;
    }

    public Map<String, Object> getExtraInfo() {
        return booked != null ? booked.extraInfo() : null;
    }

    public void sendWinNotification(Map<String, Object> info) {
        if (booked != null) {
            booked.win(info);
        }
    }

    /**
     * adnId is ignored in this stub; the SDK reports it with the loss.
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
