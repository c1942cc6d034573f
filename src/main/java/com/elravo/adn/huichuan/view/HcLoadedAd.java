package com.elravo.adn.huichuan.view;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;

/**
 * A loaded Huichuan ad (splash, reward video, interstitial): the slot it was requested for and its ad data.
 */
public class HcLoadedAd {

    protected final HCAdSlot adSlot;
    protected final AdData adData;

    /**
     * Both fields are final and set only here, and neither is checked for null.
     */
    public HcLoadedAd(HCAdSlot adSlot, AdData adData) {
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
