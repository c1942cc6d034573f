package com.elravo.adn.huichuan.view.interstital;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;

/**
 * A loaded Huichuan interstitial ad: the ad data of its slot.
 */
public class InterstitialAd {

    private final HCAdSlot adSlot;
    private final AdData adData;

    public InterstitialAd(HCAdSlot adSlot, AdData adData) {
        this.adSlot = adSlot;
        this.adData = adData;
    }

    public HCAdSlot getAdSlot() {
        return adSlot;
    }

    public AdData getAdData() {
        return adData;
    }
}
