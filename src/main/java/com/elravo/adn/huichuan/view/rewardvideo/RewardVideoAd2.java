package com.elravo.adn.huichuan.view.rewardvideo;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.HcLoadedAd;

/**
 * A loaded Huichuan reward video ad, with the id of the answer it came in.
 */
public class RewardVideoAd2 extends HcLoadedAd {

    /**
     * The constructor does not set this; it stays null until setSid is called.
     */
    private String sid;

    public RewardVideoAd2(HCAdSlot adSlot, AdData adData) {
        super(adSlot, adData);
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
