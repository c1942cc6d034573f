// Stand-in for the Tencent GDT (YLH) ad SDK: the self-rendered native ad loader. loadData answers from the ad book
// (network "gdt", code id = the placement id): onADLoaded with an ad data per booked ad (up to the count), or onNoAD
// (5004 "no ad") when none is booked.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.BookedAd;

import java.util.ArrayList;
import java.util.List;

import adnetworks.AdBook;

public class NativeUnifiedAD {
    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = BookedAd.context(context);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(final int count) {
        AdBook.load(BookedAd.NETWORK, posId, count, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                List<NativeUnifiedADData> data = new ArrayList<NativeUnifiedADData>();
                for (AdBook.Ad ad : ads) {
                    data.add(new NativeUnifiedADData(context, new BookedAd(ad)));
                }
                listener.onADLoaded(data);
            }

            @Override
            public void noAd() {
                listener.onNoAD(BookedAd.noAd());
            }
        });
    }
}
