/*
 * Holds click-ad settings with type tag 13, read from the slot's server config.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;

public class ClickAdBean extends BaseRewardBean {

    public long startTime;
    public long duration;
    public int viewTime;

    public ClickAdBean(HCAdSlot adSlot, AdData adData) {
        super(adSlot, adData);
    }

    @Override
    protected String getTypeTag() {
        return "13";
    }

    @Override
    protected void loadConfig(HCAdSlot adSlot, AdData adData) {
        super.loadConfig(adSlot, adData);
        if (adSlot.getServerConfig() != null) {
            // Config values are in seconds and stored in milliseconds, with defaults of 6 s and 5
            // s; viewTime keeps raw units. Without server config all three stay 0.
            startTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickadstarttime", 6) * 1000L;
            duration = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickadduration", 5) * 1000L;
            viewTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickadviewtime", 5);
        }
    }
}
