/*
 * Removes ads whose bid falls under a floor price and reports how that floor was picked.
 * filterByFloorPrice finds one dynamic price for the whole list, then runs filterByPrice on each
 * adapter. filterByPrice first asks shouldFilterByFloorPrice whether the adapter is in scope. If
 * it is, resolveFloorPrice supplies the floor: the rule engine's number when that is enabled and
 * yields one, otherwise the largest of the SSP, media and dynamic prices. Each resolved pair is
 * cached on the ad object, and getFloorPriceStats reuses that cache for reporting.
 */
package com.elravo.sdk.business.fetchad;

import android.util.Pair;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.ruleengine.FetchRulerResult;
import com.elravo.sdk.business.ruleengine.RulerManager;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 底价过滤
 */
public class AdFloorPriceFilter {
    /**
     * These codes become the second element of the resolved floor pair and are reported as
     * floor_price_from; NO_SOURCE means neither the media nor the dynamic price beat the SSP
     * price.
     */
    private static final int SOURCE_DYNAMIC = 1;
    private static final int SOURCE_MEDIA = 2;
    private static final int SOURCE_RULE = 3;
    private static final int NO_SOURCE = -1;
    private static final String TAG = "AdFloorPriceFilter";

    private static final String FLOOR_PRICE_PARAM_KEY = "client_request_ad_floor_price";

    /**
     * Mutates adList in place and returns true only when a non-empty list ends up empty, so an
     * empty input returns false.
     */
    public static boolean filterByFloorPrice(AdRequest task, List<BaseAdnAdapter> adList) {
        if (adList.size() > 0) {
            LogUtil.log(TAG, "-----------------before sort price-----------------");
            // Computed once before any removal, so every adapter is compared against the same
            // dynamic price.
            double dynamicPrice = findDynamicPrice(adList);
            Iterator<BaseAdnAdapter> it = adList.iterator();
            List<String> hcBidIdList = new ArrayList<>();
            while (it.hasNext()) {
                BaseAdnAdapter adnAdapter = it.next();
                // A NaN price short-circuits the check, so filterByPrice is not called for it and
                // no filter keys are written on the ad object.
                if (Double.isNaN(adnAdapter.getPrice()) || filterByPrice(adnAdapter, dynamicPrice, true)) {
                    // Only removed adapters with adn id 16 have their ids collected; they are sent
                    // in a single filter_by_floor_price event, and only when task is non-null.
                    if (adnAdapter.getAdnInfo().getAdnId() == 16) {
                        hcBidIdList.add(adnAdapter.getAdObject().getId());
                        LogUtil.log(TAG, "noah discard hc title:" + adnAdapter.getAdObject().getTitle()
                                + " pid:" + adnAdapter.getAdObject().getPlacementId()
                                + " demand:" + adnAdapter.getAdObject().getDemand()
                                + " id:" + adnAdapter.getAdObject().getId());
                    }
                    // Removing through the iterator keeps the ongoing loop valid while the list
                    // shrinks.
                    it.remove();
                }
            }
            if (!CollectionUtil.isEmpty(hcBidIdList) && task != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("ids", hcBidIdList);
                task.onEvent("filter_by_floor_price", params);
            }
            if (adList.size() == 0) {
                LogUtil.log(TAG, "noah filter all");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the ad's price is NaN or below the resolved floor price.
     */
    public static boolean filterByPrice(BaseAdnAdapter adapter, double dynamicPrice, boolean firstFilter) {
        AdRequest task = adapter.getEngine();
        boolean isFilter = false;
        if (shouldFilterByFloorPrice(task, adapter)) {
            Pair<Double, Integer> floorPriceResult = resolveFloorPrice(adapter, dynamicPrice);
            // A rule-sourced floor of exactly 0 disables filtering entirely, even for a NaN price,
            // and writes nothing. A 0 from another source still reaches the check below, where
            // only NaN is filtered.
            if (floorPriceResult.first == 0.0 && floorPriceResult.second == SOURCE_RULE) {
                return false;
            }
            double floorPrice = floorPriceResult.first;
            double price = adapter.getPrice();
            // Example: floor 1.5 and price 1.2 means the ad is filtered, key 1108 gets 1.5 and key
            // 1107 gets "1" when firstFilter. A floor of 0 or less skips the comparison.
            if (Double.isNaN(price) || (floorPrice > 0 && price < floorPrice)) {
                isFilter = true;
                adapter.getAdObject().put(1108, floorPrice);
                adapter.getAdObject().put(1107, firstFilter ? "1" : "0");
            }
            LogUtil.log(TAG, (isFilter ? "filter" : "not filter") + (firstFilter ? " 第二次 price:" : " 第一次 price:") + price
                    + " floorPrice:" + floorPrice
                    + (task.isPreload() ? " 来自preload" : "")
                    + " adnId:" + adapter.getAdnInfo().getAdnId()
                    + " ssp_price:" + adapter.getAdnInfo().getSspFloorPrice()
                    + " media_price:" + getMediaFloorPrice(task)
                    + " dynamic_price:" + dynamicPrice
                    + " priority:" + adapter.getAdObject().getSecondaryPrice()
                    + " id:" + adapter.getAdObject().getId()
                    + " pid:" + adapter.getAdObject().getPlacementId()
                    + " demand:" + adapter.getAdObject().getDemand()
                    + " title:" + adapter.getAdObject().getTitle()
                    + " task:" + task.getTaskId());
        } else {
            // Out-of-scope adapters are only logged here and never filtered.
            LogUtil.log(TAG, "jump priority:" + adapter.getAdObject().getSecondaryPrice()
                    + (firstFilter ? " 第二次" : " 第一次")
                    + (task.isPreload() ? " 来自preload" : "")
                    + " adnId:" + adapter.getAdnInfo().getAdnId()
                    + " id:" + adapter.getAdObject().getId()
                    + " pid:" + adapter.getAdObject().getPlacementId()
                    + " demand:" + adapter.getAdObject().getDemand()
                    + " title:" + adapter.getAdObject().getTitle()
                    + " task:" + task.getTaskId());
        }
        return isFilter;
    }

    /**
     * Returns true only when the debug switch is off, the slot's enable flag is not 0, the ad's
     * priority lies inside the configured range, and its adn id is not in the exempt list.
     */
    public static boolean shouldFilterByFloorPrice(AdRequest task, BaseAdnAdapter adapter) {
        if (SdkDebugEnvoy.getInstance().disableFloorPriceFilter()) {
            return false;
        }
        if (task.getAdContext().getSdkConfig()
                .getInt(adapter.getAdnInfo().getSlotKey(), "enable_floor_price_filter", 1) == 0
        ) {
            return false;
        }
        String range = task.getAdContext().getSdkConfig()
                .getString(adapter.getAdnInfo().getSlotKey(), "floor_price_priority_filter_range", "90|100");
        // A range without a second part falls through to false. With the default "90|100",
        // priority 95 is filtered but 89.5 is not. An unparsable bound becomes -1, which fails the
        // non-negative check.
        String[] split = StringUtil.split(range, "|");
        if (split.length > 1) {
            float floorPricePriorityFilterRangeStart = NumberUtils.parseFloat(split[0], -1f);
            float floorPricePriorityFilterRangeEnd = NumberUtils.parseFloat(split[1], -1f);
            double priority = adapter.getAdObject().getSecondaryPrice();
            // 只有配置的优先级在展开区间的才需要走到过滤，其余的都不过滤
            if (floorPricePriorityFilterRangeEnd >= 0 && floorPricePriorityFilterRangeStart >= 0
                    && priority >= floorPricePriorityFilterRangeStart && priority <= floorPricePriorityFilterRangeEnd) {

                String exceptList = task.getAdContext().getSdkConfig()
                        .getString(adapter.getAdnInfo().getSlotKey(), "floor_price_filter_list", "");

                // Entries are compared as strings against the ad's adn id, so "16" in the list
                // exempts an ad with adn id 16.
                List<String> list = Arrays.asList(StringUtil.split(exceptList, "|"));
                // 如果没有，则真的需要走过滤；否则不过滤
                return !list.contains(String.valueOf(adapter.getAdObject().getAdnId()));
            }
        }
        return false;
    }

    /**
     * Returns (floor, source) and caches it on the ad object, so repeated calls with an unchanged
     * dynamic price skip the rule engine and config reads.
     */
    private static Pair<Double, Integer> resolveFloorPrice(BaseAdnAdapter adapter, double dynamicPrice) {

        // 1141: cached floor price pair, 1142: dynamic price it was resolved with
        Pair<Double, Integer> floorPriceCache = adapter.getAdObject().get(1141, null);
        if (floorPriceCache != null) {
            Double dynamicPriceCache = adapter.getAdObject().get(1142, null);
            // The cache is reused only for the same dynamic price; a different one recomputes the
            // pair and overwrites both keys.
            if (dynamicPriceCache != null && dynamicPriceCache == dynamicPrice) {
                RunLog.d("Noah-RuleEngine", "AdFloorPriceFilter ,get max floor price, use cache value,"
                                + " adId: " + adapter.getAdObject().getAssetId());
                return floorPriceCache;
            }
        }

        // A numeric rule result wins outright, even when it is below the SSP or media price.
        if (isRuleFloorPriceEnabled(adapter)) {
            Pair<Double, Integer> pairFromRule = getRuleFloorPrice(adapter, dynamicPrice);
            if (pairFromRule != null) {
                adapter.getAdObject().put(1141, pairFromRule);
                adapter.getAdObject().put(1142, dynamicPrice);
                return pairFromRule;
            }
        }

        // Example: SSP 1.0, media 2.0, dynamic 1.5 gives (2.0, SOURCE_MEDIA). The strict
        // comparisons mean a tie keeps the earlier candidate.
        int source = NO_SOURCE;
        double maxFloorPrice = adapter.getAdnInfo().getSspFloorPrice();
        double mediaPrice = getMediaFloorPrice(adapter.getEngine());
        if (mediaPrice > 0 && Double.compare(mediaPrice, maxFloorPrice) > 0) {
            source = SOURCE_MEDIA;
            maxFloorPrice = mediaPrice;
        }
        if (dynamicPrice > 0 && Double.compare(dynamicPrice, maxFloorPrice) > 0) {
            source = SOURCE_DYNAMIC;
            maxFloorPrice = dynamicPrice;
        }
        Pair<Double, Integer> pair = new Pair<>(maxFloorPrice, source);
        adapter.getAdObject().put(1141, pair);
        adapter.getAdObject().put(1142, dynamicPrice);
        return pair;
    }

    /**
     * Returns null when evaluation fails or the value is not a Number, letting resolveFloorPrice
     * fall back to the max of the other prices.
     */
    private static Pair<Double, Integer> getRuleFloorPrice(BaseAdnAdapter adapter, double dynamicPrice) {
        FetchRulerResult ruleResult = RulerManager.getInstance().evaluateRule("floor_price_model", adapter);
        if (ruleResult.isSuccess()) {
            Object obj = ruleResult.getValue();
            if (obj instanceof Number) {
                return new Pair<>(ruleResult.getNumber().doubleValue(), SOURCE_RULE);
            }
        }
        return null;
    }

    private static boolean isRuleFloorPriceEnabled(BaseAdnAdapter adapter) {
        // Read from the global ad context using the engine's slot key, and off unless set to 1.
        return AdContextProvider.getAdContext().getSdkConfig()
                .getInt(adapter.getEngine().getSlotKey(), "floor_price_from_rule_enable", 0) == 1;
    }

    /**
     * Returns -1 when there are no app params or the floor entry is missing or empty; -1 never
     * passes the > 0 checks.
     */
    private static double getMediaFloorPrice(AdRequest task) {
        Map<String, String> appParams = task.getRequestInfo().appParams;
        if (appParams != null && StringUtil.isNotEmpty(appParams.get(FLOOR_PRICE_PARAM_KEY))) {
            return NumberUtils.parseDouble(appParams.get(FLOOR_PRICE_PARAM_KEY));
        }
        return -1;
    }

    /**
     * Takes the first positive SSP dynamic price in list order, or -1 when there is none.
     */
    private static double findDynamicPrice(List<BaseAdnAdapter> sortedList) {
        for (BaseAdnAdapter adapter : sortedList) {
            double sspDynamicPrice = adapter.getAdObject().getSspDynamicPrice();
            if (sspDynamicPrice > 0) {
                return sspDynamicPrice;
            }
        }
        return -1;
    }

    /**
     * Builds string values for reporting, using any cached floor pair regardless of which dynamic
     * price produced it and resolving one only when absent. bidding_floor_filter defaults to "0"
     * when filterByPrice never marked the ad.
     */
    public static Map<String, String> getFloorPriceStats(List<BaseAdnAdapter> adList, BaseAdnAdapter adapter) {
        Map<String, String> values = new HashMap<>();
        double sspPrice = adapter.getAdnInfo().getSspFloorPrice();
        double dynamicPrice = findDynamicPrice(adList);
        double mediaPrice = getMediaFloorPrice(adapter.getEngine());
        values.put("ssp_floor_price", String.valueOf(sspPrice));
        values.put("dynamic_floor_price", String.valueOf(dynamicPrice));
        values.put("media_floor_price", String.valueOf(mediaPrice));
        Pair<Double, Integer> floorPriceCache = adapter.getAdObject().get(1141, null);
        if (floorPriceCache == null) {
            floorPriceCache = resolveFloorPrice(adapter, dynamicPrice);
        }
        values.put("floor_price", String.valueOf(floorPriceCache.first));
        values.put("floor_price_from", String.valueOf(floorPriceCache.second));
        values.put("bidding_floor_filter", adapter.getAdObject().get(1107, "0"));
        LogUtil.log(TAG, "stat info:" + values.toString() + " ad：" + adapter.getAdObject().getAssetId());
        return values;
    }

}
