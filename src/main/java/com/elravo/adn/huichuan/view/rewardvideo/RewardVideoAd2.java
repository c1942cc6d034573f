package com.elravo.adn.huichuan.view.rewardvideo;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;

/**
 * A loaded Huichuan reward video ad: the ad data of its slot and the id of the answer it came in.
 */
public class RewardVideoAd2 {

    private final HCAdSlot adSlot;
    private final AdData adData;
    private String sid;

    public RewardVideoAd2(HCAdSlot adSlot, AdData adData) {
        this.adSlot = adSlot;
        this.adData = adData;
    }

    public HCAdSlot getAdSlot() {
        return adSlot;
    }

    public AdData getAdData() {
        return adData;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
