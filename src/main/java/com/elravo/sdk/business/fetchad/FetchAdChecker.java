/*
 * Checks loaded ads after a fetch and validates ADN config entries beforehand. checkAds works on
 * the caller's list in place. It drops ads blocked by negative feedback, ads under the floor price
 * and repeated creatives, keeping the highest-priced copy. Each dropped ad is recorded in its
 * category of the returned CheckResult. isFiltered applies the first two tests to a single ad
 * without changing any list.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 取广告前对 ADN 配置、取广告后对候选广告的检查
 */
public class FetchAdChecker {

    /** 被负反馈规则屏蔽的广告的错误码，错误信息形如 "negative-策略-规则id" **/
    private static final int ERROR_NEGATIVE_BLOCKED = 11;

    /**
     * Filled by checkAds; each list holds the ads that were removed for that reason, and
     * cachedAdMap maps cached ads to their ADN source kind.
     */
    public static class CheckResult {
        public boolean floorPriceFiltered;
        public List<BaseAdnAdapter> repeatAds;
        public List<BaseAdnAdapter> serviceResult;
        public List<BaseAdnAdapter> filteredAds = new ArrayList<>();
        public List<BaseAdnAdapter> priceLimitedAds = new ArrayList<>();
        public List<BaseAdnAdapter> duplicateAds = new ArrayList<>();
        public Map<BaseAdnAdapter, Integer> cachedAdMap = new HashMap<>();

        /**
         * Example: the message "negative-x-17" splits into three parts and yields 17. The result
         * is -1 when the ad was not negative-blocked, has no message, splits into fewer than three
         * parts, or its third part does not parse.
         */
        public int getBlockRuleId(BaseAdnAdapter adapter) {
            if (!filteredAds.contains(adapter) || StringUtil.isEmpty(adapter.getErrorMessage())) {
                return -1;
            }
            String[] parts = adapter.getErrorMessage().split("-");
            return parts.length > 2 ? StringUtil.parseInt(parts[2], -1) : -1;
        }
    }

    /**
     * 移除被负反馈屏蔽、低于底价和素材重复（保留价高者）的广告，并记下缓存来的广告
     */
    public static CheckResult checkAds(AdRequest adRequest, List<BaseAdnAdapter> adapters) {
        CheckResult result = new CheckResult();
        // A null list gives an empty result with floorPriceFiltered false.
        if (adapters == null) {
            return result;
        }
        // Maps each asset id to the highest-priced adapter kept so far.
        Map<String, BaseAdnAdapter> byAssetId = new HashMap<>();
        Iterator<BaseAdnAdapter> iterator = adapters.iterator();
        while (iterator.hasNext()) {
            BaseAdnAdapter adapter = iterator.next();
            // Tested first, so an ad that is both blocked and under the floor is counted only in
            // filteredAds.
            if (adapter.getErrorCode() == ERROR_NEGATIVE_BLOCKED) {
                result.filteredAds.add(adapter);
                iterator.remove();
                continue;
            }
            if (AdFloorPriceFilter.shouldFilterByFloorPrice(adRequest, adapter)) {
                result.priceLimitedAds.add(adapter);
                iterator.remove();
                continue;
            }
            // Recorded before the duplicate test, so a cached ad that is later dropped as a
            // duplicate still appears in cachedAdMap.
            if (adapter.getAdObject().isCachedAd()) {
                result.cachedAdMap.put(adapter, adapter.getAdObject().getAdnSourceKind());
            }
            String assetId = adapter.getAdObject().getAssetId();
            // Ads without an asset id are never treated as duplicates.
            if (StringUtil.isEmpty(assetId)) {
                continue;
            }
            BaseAdnAdapter same = byAssetId.get(assetId);
            if (same == null) {
                byAssetId.put(assetId, adapter);
            } else if (adapter.getPrice() > same.getPrice()) {
                result.duplicateAds.add(same);
                byAssetId.put(assetId, adapter);
            } else {
                result.duplicateAds.add(adapter);
            }
        }
        // Done after the loop because a replaced adapter was already passed by the iterator and
        // cannot be removed through it.
        adapters.removeAll(result.duplicateAds);
        result.floorPriceFiltered = !result.priceLimitedAds.isEmpty();
        return result;
    }

    /**
     * Uses the same two tests as the first two branches of checkAds.
     */
    public static boolean isFiltered(AdRequest adRequest, BaseAdnAdapter adapter) {
        return adapter.getErrorCode() == ERROR_NEGATIVE_BLOCKED
                || AdFloorPriceFilter.shouldFilterByFloorPrice(adRequest, adapter);
    }

    public static boolean isAdnAllowed(AdnInfo adnInfo, AdRequest adRequest) {
        return isAdnValid(adnInfo, adRequest);
    }

    /**
     * Requires a config entry with a positive ADN id and a non-empty placement id.
     */
    public static boolean isAdnValid(AdnInfo adnInfo, AdRequest adRequest) {
        return adnInfo != null && adnInfo.getAdnId() > 0 && StringUtil.isNotEmpty(adnInfo.getPlacementId());
    }
}
