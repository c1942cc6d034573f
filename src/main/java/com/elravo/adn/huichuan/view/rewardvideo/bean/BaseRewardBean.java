/*
 * Base for per-feature reward video settings. The constructor stores the slot and ad data, records
 * the subclass type tag, then calls loadConfig so each subclass fills its fields during
 * construction.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;

public abstract class BaseRewardBean {
    protected AdData adData;
    protected HCAdSlot adSlot;

    protected String typeTag;

    public BaseRewardBean(HCAdSlot adSlot, AdData adData) {
        this.adData = adData;
        this.adSlot = adSlot;
        this.typeTag = getTypeTag();
        loadConfig(adSlot, adData);
    }

    protected abstract String getTypeTag();

    protected void loadConfig(HCAdSlot adSlot, AdData adData) {

    }

    public AdData getAdData() {
        return adData;
    }
}
