/*
 * Parses the unit-slot settings JSON into an AdSlotSetting and exposes its data block through
 * getters. instance is the only way to build one, and it yields null on a parse failure or when
 * data is missing, so a non-null config always has data.
 */
package com.lannevel.adx.sdk.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.lannevel.adx.sdk.entity.AdSlotSetting;

import java.util.List;

/**
 * The exchange's unit-slot settings (AdSlotSetting) as AdManagerImpl reads them.
 */
public final class AdUnitSlotConfig {
    private final AdSlotSetting.Data data;

    private AdUnitSlotConfig(AdSlotSetting.Data data) {
        this.data = data;
    }

    /**
     * Parses the settings; null when the JSON holds none.
     */
    public static AdUnitSlotConfig instance(String json) {
        try {
            // SupportNonPublicField lets the parser fill non-public fields of the settings
            // classes.
            AdSlotSetting setting = JSON.parseObject(json, AdSlotSetting.class, Feature.SupportNonPublicField);
            return setting == null || setting.data == null ? null : new AdUnitSlotConfig(setting.data);
        } catch (Exception e) {
            return null;
        }
    }

    public List<String> getUnitIds() {
        return data.unitIds;
    }

    public AdSlotSetting.Data.ErrControl getErrControl(String unitId) {
        return data.errControl.get(unitId);
    }

    public long getPauseTime() {
        return data.pauseTime;
    }

    public int getReqLimit() {
        return data.reqLimit;
    }

    public List<AdSlotSetting.Data.PauseTj.ErrPause> getErrPause() {
        // Null when the JSON has no pause block; otherwise the block's own list.
        return data.pauseTj == null ? null : data.pauseTj.errPause;
    }

    public List<AdSlotSetting.Data.Cpr> getCpr() {
        return data.cpr;
    }
}
