/*
 * Holds settings with type tag 17, read from the same server config keys and defaults as the click
 * popup. It adds accessors that expose the raw ad content and the ad's target URL. Times arrive in
 * seconds and are stored in milliseconds. Without server config every field keeps its zero
 * default.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.AdViewUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.config.server.ConfigStore;

public class ClickRewardBean extends BaseRewardBean {

    public long startTime;
    public long duration;
    public long alreadyDuration;
    public int viewTime;
    public boolean popupAtBottom;
    public int clickType;

    public ClickRewardBean(HCAdSlot adSlot, AdData adData) {
        super(adSlot, adData);
    }

    @Override
    protected String getTypeTag() {
        return "17";
    }

    @Override
    protected void loadConfig(HCAdSlot adSlot, AdData adData) {
        super.loadConfig(adSlot, adData);
        if (adSlot.getServerConfig() != null) {
            startTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickrw_popuptime", 2) * 1000L;
            duration = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickrw_popduration", 5) * 1000L;
            // The default of -1 becomes -1000 ms, so the value stays negative unless the key is
            // configured.
            alreadyDuration = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickrw_already_duration", -1) * 1000L;

            viewTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickrw_duration", 3);
            // True only when the config equals STATE_TWO; the default STATE_ONE gives false.
            popupAtBottom = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickrw_poparea", ConfigStore.ConfigConstants.STATE_ONE) == ConfigStore.ConfigConstants.STATE_TWO;

            clickType = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickrwtype", ConfigStore.ConfigConstants.STATE_ONE);
            // Click type STATE_TWO forces the start time to 0, overriding the configured popup
            // time.
            if (isClickTypeActive()) {
                this.startTime = 0;
            }
        }
    }

    public boolean isClickTypeActive() {
        return clickType == ConfigStore.ConfigConstants.STATE_TWO;
    }

    /**
     * Returns the ad content's logo URL, or null when there is no ad data or content.
     */
    public String getDescription() {
        if (adData == null || adData.adContent == null) {
            return null;
        }
        return adData.adContent.logoUrl;
    }

    public String getSourceName() {
        if (adData == null || adData.adContent == null) {
            return "";
        }
        // Prefers source, falling back to the app name when source is null or empty.
        return StringUtil.isEmpty(adData.adContent.source) ? adData.adContent.appName : adData.adContent.source;
    }

    /**
     * Null when there is no ad data.
     */
    public AdData2 getAdInfo() {
        return adData != null ? adData.adContent : null;
    }

    public String getAdUrl() {
        // Built from the ad's targetUrls through AdViewUtils; empty when there is no ad data.
        return adData != null ? AdViewUtils.getUrl(adData.targetUrls) : "";
    }
}
