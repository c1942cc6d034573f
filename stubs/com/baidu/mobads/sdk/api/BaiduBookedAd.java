// Stand-in support for the Baidu Union ad SDK stand-in (com.baidu.mobads.sdk.api): what its ad objects share: the
// booked ad (stubs/adnetworks/AdBook) that an ad object carries, its price as Baidu's eCPM level and the bidding
// results it is sent: biddingSuccess keeps "win:<ecpm>", biddingFail "loss:<ecpm>:<reason>" on the booked ad and
// answers the listener. Only members that all of the SDK's ad types here have are public.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.LinkedHashMap;

import adnetworks.AdBook;

abstract class BaiduBookedAd {
    static final int NO_AD = 3040;
    static final String NO_AD_MSG = "no ad";

    /** The booked ad: given to a feed ad when made, to the others by their load (none before). */
    AdBook.Ad ad;

    public String getECPMLevel() {
        return String.valueOf(ad.price);
    }

    public void biddingSuccess(LinkedHashMap<String, Object> params, BiddingListener listener) {
        ad.notice("win", params.get("ecpm"));
        answer(params, listener);
    }

    public void biddingFail(LinkedHashMap<String, Object> params, BiddingListener listener) {
        ad.notice("loss", params.get("ecpm"), params.get("reason"));
        answer(params, listener);
    }

    private static void answer(final LinkedHashMap<String, Object> params, final BiddingListener listener) {
        if (listener != null) {
            AdBook.answer(new Runnable() {
                @Override
                public void run() {
                    listener.onBiddingResult(true, "", new HashMap<String, Object>(params));
                }
            });
        }
    }
}
