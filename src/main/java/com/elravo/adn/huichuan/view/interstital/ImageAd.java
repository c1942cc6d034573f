package com.elravo.adn.huichuan.view.interstital;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;

/**
 * An interstitial ad loaded by the interstitial API, with the id of the answer it came in.
 */
public class ImageAd extends InterstitialAd {

    /**
     * The constructor does not set this; it stays null until setSessionId is called.
     */
    private String sessionId;

    public ImageAd(HCAdSlot adSlot, AdData adData) {
        super(adSlot, adData);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
