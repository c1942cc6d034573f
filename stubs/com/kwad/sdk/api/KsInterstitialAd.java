// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): an interstitial ad, carrying a booked ad (its data in mAdTemplate).
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdTemplate;

import adnetworks.AdBook;

public class KsInterstitialAd extends KsBookedAd {
    private final AdTemplate mAdTemplate;

    KsInterstitialAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdTemplate = adTemplate(bookedAd);
    }
}
