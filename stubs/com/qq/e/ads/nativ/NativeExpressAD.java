// Stand-in for the Tencent GDT (YLH) ad SDK: the express (template) native ad loader. loadAD answers from the ad book
// (network "gdt", code id = the placement id): onADLoaded with an express view per booked ad (up to the count), or
// onNoAD (5004 "no ad") when none is booked.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.BookedAd;

import java.util.ArrayList;
import java.util.List;

import adnetworks.AdBook;

public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = BookedAd.context(context);
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Kept but never used in this stub; the SDK applies it to video express ads.
     */
    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void loadAD(final int count) {
        AdBook.load(BookedAd.NETWORK, posId, count, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                List<NativeExpressADView> views = new ArrayList<NativeExpressADView>();
                for (AdBook.Ad ad : ads) {
                    views.add(new NativeExpressADView(context, size, new BookedAd(ad), listener));
                }
                listener.onADLoaded(views);
            }

            @Override
            public void noAd() {
                listener.onNoAD(BookedAd.noAd());
            }
        });
    }
}
