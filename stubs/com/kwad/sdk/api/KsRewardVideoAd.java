// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): a reward video ad, carrying a booked ad (its data in mAdInfo).
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdInfo;

import adnetworks.AdBook;

public class KsRewardVideoAd extends KsBookedAd {
    private final AdInfo mAdInfo;

    KsRewardVideoAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdInfo = adInfo(bookedAd);
    }
}
