/*
 * Adds nothing to HcLoadedAd beyond holding the slot and ad data; ImageAd extends it to carry an
 * answer id.
 */
package com.elravo.adn.huichuan.view.interstital;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.HcLoadedAd;

/**
 * A loaded Huichuan interstitial ad.
 */
public class InterstitialAd extends HcLoadedAd {

    public InterstitialAd(HCAdSlot adSlot, AdData adData) {
        super(adSlot, adData);
    }
}
