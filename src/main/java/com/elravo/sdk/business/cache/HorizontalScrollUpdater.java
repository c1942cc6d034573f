/*
 * Sets the slider on/off flag, interval and slide key on each ad object after a request. When the
 * request-level flag is off, it disables the slider outright. Otherwise it builds match parameters
 * from the adapter, turns them into conditions, and looks up a realtime config. A matched config
 * drives the settings. A miss or a parse failure falls back to applyCdSwitch, which uses server
 * config values. The class holds no state and cannot be instantiated.
 */
package com.elravo.sdk.business.cache;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.AdMatchParams;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HorizontalScrollUpdater {

    private static final String TAG = "slide_interact";
    /**
     * Slider interval used when neither the realtime condition nor the server config supplies one.
     */
    private static final int DEFAULT_FREQUENCY = 2;

    private HorizontalScrollUpdater() {
    }

    public static void updateHorizontalScroll(final AdRequest adRequest, List<BaseAdnAdapter> adnAdapters) {
        if (CollectionUtil.isEmpty(adnAdapters)) {
            return;
        }
        // Read once per call, and the same value applies to every adapter in the list.
        final boolean enable = adRequest.getRequestInfo().enableIflowSlitherControl;
        RunLog.i(TAG, "updateHorizontalScroll， slither control is disable, channel: " + adRequest.getRequestInfo().channel);
        for (BaseAdnAdapter adnAdapter : adnAdapters) {
            if (adnAdapter == null) {
                continue;
            }
            if (!enable) {
                // 请求层面的开关关闭时直接禁用滑动
                adnAdapter.getAdObject().setSliderControlEnable(false);
            } else {
                // 构造匹配条件参数
                AdMatchParams params = buildConditionParams(adnAdapter);
                // The conditions map must carry "returnKey", which names the field of the matched
                // config's "value" object that holds the on/off flag.
                Map<String, String> conditions = RemoteConfigMatcher.buildConditions(params);
                RunLog.i(TAG, "updateHorizontalScroll, conditions: " + conditions);
                // 从实时配置缓存中查找匹配的配置
                CacheEntry entry = AdCacheManager.getInstance().getCachedAd(adRequest.getSlotKey(), conditions, params);
                RunLog.i(TAG, "updateHorizontalScroll, get match config result: " + (entry == null ? "" : entry.config));
                // A found entry with a null config takes the fallback path, the same as no entry.
                if (entry != null && entry.config != null) {
                    try {

                        final JSONObject json = entry.config;

                        final JSONObject valueJson = json.optJSONObject("value");
                        final String returnKey = conditions.get("returnKey");
                        // If "value" or returnKey is absent, the enable flag is left untouched on
                        // the ad object rather than being reset.
                        if (valueJson != null && returnKey != null) {
                            // Only a parsed value of 1 enables the slider. For example, value
                            // {"sw":"1"} with returnKey "sw" enables it, and "0" or unparsable
                            // text disables it.
                            adnAdapter.getAdObject().setSliderControlEnable(NumberUtils.parseInt(valueJson.optString(conditions.get("returnKey")), 0) == 1);
                        }
                        final JSONObject conditionJson = json.optJSONObject("condition");
                        if (conditionJson != null) {
                            // Without a "condition" object the interval is not set here. With one
                            // that lacks "frequency", the interval is set to 2.
                            adnAdapter.getAdObject().setSliderControlInterval(conditionJson.optInt("frequency", DEFAULT_FREQUENCY));
                        }
                        adnAdapter.getAdObject().setSlideKey(json.optString("id"));
                        RunLog.i(TAG, "updateHorizontalScroll, adId: " + adnAdapter.getAdObject().getAssetId() + " , use realtime config");
                    } catch (Throwable t) {
                        RunLog.i(TAG, "updateHorizontalScroll, adId: " + adnAdapter.getAdObject().getAssetId() + " , parse match realtime config error, use cd switch");
                        applyCdSwitch(adRequest, adnAdapter);
                    }
                } else {
                    applyCdSwitch(adRequest, adnAdapter);
                    RunLog.i(TAG, "updateHorizontalScroll, adId: " + adnAdapter.getAdObject().getAssetId() + " , not find match realtime config, use cd switch");
                }
            }
        }
    }

    /**
     * 云控开关 noah_slider_control_enable
     *
     * @param adRequest 请求信息
     */
    private static boolean isSliderControlEnabled(AdRequest adRequest) {
        int enable = AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(), "noah_slider_control_enable", 0);
        return enable == 1;
    }

    /**
     * Called only when the request flag is on, so in practice the result depends on
     * noah_slider_control_enable being 1 for the slot.
     */
    private static void applyCdSwitch(final AdRequest adRequest, BaseAdnAdapter adnAdapter) {
        adnAdapter.getAdObject().setSliderControlInterval(getScrollCardInterval(adRequest));
        // 请求开关和云控开关都开启时才生效
        adnAdapter.getAdObject().setSliderControlEnable(adRequest.getRequestInfo().enableIflowSlitherControl && isSliderControlEnabled(adRequest));
    }

    public static int getScrollCardInterval(final AdRequest adRequest) {
        return getScrollCardIntervalBySlot(adRequest.getSlotKey());
    }

    /**
     * An empty slot key returns 2 without consulting the server config.
     */
    public static int getScrollCardIntervalBySlot(String slotKey) {
        if (StringUtil.isEmpty(slotKey)) {
            return DEFAULT_FREQUENCY;
        }
        return AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(slotKey, "na_scroll_card_interval", DEFAULT_FREQUENCY);
    }

    /**
     * Builds the same field set that TouchAreaUpdater builds, except that the server-config
     * override is not added here.
     */
    private static AdMatchParams buildConditionParams(BaseAdnAdapter adnAdapter) {
        AdMatchParams params = new AdMatchParams();
        // 拉取配置时所使用的条件
        params.slotKey = adnAdapter.getAdnInfo().getSlotKey();
        params.adnId = adnAdapter.getAdnInfo().getAdnId();
        params.bidType = adnAdapter.getAdObject().getAdnBidType();
        params.bidMode = adnAdapter.getAdObject().getAdnBidMode();
        params.bidLevel = adnAdapter.getAdObject().getAdnBidLevel();
        params.adnSlotCode = adnAdapter.getAdObject().getAdnSlotCode();
        params.createType = adnAdapter.getAdObject().getCreateType();
        params.price = adnAdapter.getPrice();
        params.hcDsp = adnAdapter.getAdObject().getHcDsp();

        // The ad object itself is passed along so the matcher can read further ad details from it.
        params.adProduct = adnAdapter.getAdObject();
        return params;
    }
}
