/*
 * Runs after a rerank to move some ranked ads into the request's cache and then start a follow-up
 * fetch. The last adapter in the removed list is treated as the winner; ranked adapters not in
 * that list are candidates if their adn allows caching and their bid reaches the CPM price. A
 * candidate may still be refused when its price is too far below the winner's, unless one of two
 * slot switches bypasses that check. Accepted ads go through the adn bridge into the cache, and
 * the adapters whose ads the cache took are returned. The follow-up fetch runs whenever the
 * request uses rerank cache mediation, even when recycling is switched off.
 */
package com.elravo.sdk.business.cache;

import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RerankCacheMediator {

    /**
     * rerank过程中，回收部分需要留下缓存的广告 及 需要发起请求的广告
     */
    public static List<BaseAdnAdapter> rerankRecycle(final AdRequest adRequestParam, List<BaseAdnAdapter> removeAdapters, List<BaseAdnAdapter> rankAdapters) {
        List<BaseAdnAdapter> recycledAdapter = new ArrayList<BaseAdnAdapter>();
        // When this request flag is off, both the recycling and the follow-up fetch are skipped
        // and an empty list is returned.
        if (!adRequestParam.getRequestInfo().useRerankCacheMediation) {
            return recycledAdapter;
        }
        // Recycling defaults to on; turning it off still leaves the fetch below.
        boolean openRecycle = adRequestParam.getAdContext().getServerConfig().getSlotIntConfig(adRequestParam.getSlotKey(), "rerank_recyle_open", 1) == 1;
        if (openRecycle) {
            Map<BaseAdnAdapter, CachedAd<Object>> reservedAds = new HashMap<BaseAdnAdapter, CachedAd<Object>>();
            // Both winner values come from the last removed adapter, and both are -1 when the
            // removed list is null or empty.
            double winPriority = getWinPriority(removeAdapters);
            double winPrice = getWinPrice(removeAdapters);
            for (BaseAdnAdapter baseAdnAdapter : rankAdapters) {
                if (!baseAdnAdapter.getAdnInfo().isCacheSwitchTwo()) {
                    continue;
                }
                double bid = baseAdnAdapter.getAdObject().getPrice();
                double cpm = baseAdnAdapter.getAdObject().getCpmPrice();
                // An ad whose bid is below its own CPM price is never recycled.
                if (bid < cpm) {
                    RunLog.i("Noah-Cache", adRequestParam.getSlotKey() + " " + baseAdnAdapter.getAdnInfo().getAdnId() + " " +
                                    baseAdnAdapter.getAdnInfo().getPlacementId() + " can not over floor price so can not recyle rerank");
                    continue;
                }
                // Adapters that appear in the removed list are never recycled.
                if (!removeAdapters.contains(baseAdnAdapter)) {
                    boolean pdRecyle = false;
                    boolean notReceiveControl = adRequestParam.getAdContext().getServerConfig().getSlotIntConfig(adRequestParam.getSlotKey(), "rerank_hc_not_receive_recyle", 0) == 1;
                    // With this switch on, the first request of a session (request count 0) skips
                    // the price-gap check.
                    if (notReceiveControl && adRequestParam.getRequestInfo().getRequestCount() == 0) {
                        pdRecyle = true;
                    }
                    boolean hcPriorityRecyle = adRequestParam.getAdContext().getServerConfig().getSlotIntConfig(adRequestParam.getSlotKey(), "rerank_hc_priority_recyle", 0) == 1;
                    if (!pdRecyle && hcPriorityRecyle) {
                        // The check is also skipped when any removed adapter with adn id 16 has a
                        // secondary price strictly between 0 and 100.
                        for (BaseAdnAdapter s2sAdnAdapter : removeAdapters) {
                            if (s2sAdnAdapter.getAdnInfo().getAdnId() == 16) {
                                if (s2sAdnAdapter.getAdObject().getSecondaryPrice() < 100 && s2sAdnAdapter.getAdObject().getSecondaryPrice() > 0) {
                                    pdRecyle = true;
                                    break;
                                }
                            }
                        }
                    }
                    boolean recyle = true;
                    double selectRecyleRadio = getRecycleRate(adRequestParam, baseAdnAdapter.getAdnInfo());
                    // The gap check applies only when no bypass is set, the adn's rate is
                    // positive, the candidate's secondary price exactly equals the winner's, and
                    // the winner price is positive. Example: winner 200 and candidate 150 give a
                    // gap of 0.25, which a rate of 0.3 allows and a rate of 0.2 refuses. In every
                    // other case recycling stays allowed.
                    if (!pdRecyle && selectRecyleRadio > 0 && baseAdnAdapter.getAdObject().getSecondaryPrice() == winPriority && winPrice > 0) {
                        double price = baseAdnAdapter.getAdObject().getPrice();
                        double radio = (winPrice - price) / winPrice;
                        if (radio <= selectRecyleRadio) {
                            recyle = true;
                        } else {
                            recyle = false;
                        }
                        RunLog.i("Noah-Cache", adRequestParam.getSlotKey() + " " + baseAdnAdapter.getAdnInfo().getAdnId() + " " +
                                        baseAdnAdapter.getAdnInfo().getPlacementId() + " winPriority = " + winPriority + " winPrice = " + winPrice +
                                        " price = " + price + " rate = " + radio + " remoteRate = " + selectRecyleRadio + " allowRecyle = " + recyle);
                    }
                    if (recyle) {
                        AdnBridge adnBridge = baseAdnAdapter.getAdObject().getAdnAdapter();
                        if (adnBridge != null) {
                            // The bridge builds the cached ad; a null result means there is
                            // nothing to offer for this adapter.
                            CachedAd<Object> cachedAd = (CachedAd<Object>) adnBridge.recycleRerankAd(baseAdnAdapter);
                            if (cachedAd != null) {
                                reservedAds.put(baseAdnAdapter, cachedAd);
                            }
                        }
                    }

                }
            }
            AdCache adCache = AdCacheManager2.getCacheForRequest(adRequestParam);
            // Offers happen only after the scan, in HashMap order rather than rank order, and only
            // adapters whose ad the cache accepts are returned.
            for (Map.Entry<BaseAdnAdapter, CachedAd<Object>> entry : reservedAds.entrySet()) {
                if (adCache.offerAd(entry.getValue())) {
                    recycledAdapter.add(entry.getKey());
                }
            }
        }
        //Rerank结束后的请求
        FetchAdTask fetchAdTask = new FetchAdTask(adRequestParam, null, 1);
        List<String> placementIdList = null;
        int fillEndSwitchVal = adRequestParam.getAdContext().getServerConfig().getSlotIntConfig(adRequestParam.getSlotKey(), "rerank_progress_end_stg", 0);
        // Strategy 1 fetches ranked placements, 2 fetches removed placements, and 3 fetches ranked
        // placements absent from the removed set. Any other value passes a null list to the fetch.
        switch (fillEndSwitchVal) {
            case 1:
                placementIdList = collectPlacementIds(rankAdapters);
                break;
            case 2:
                placementIdList = collectPlacementIds(removeAdapters);
                break;
            case 3:
                List<String> removePlacementIds = collectPlacementIds(removeAdapters);
                List<String> rankPlacementIds = collectPlacementIds(rankAdapters);
                placementIdList = new ArrayList<String>();
                for (String placementId : rankPlacementIds) {
                    if (!placementIdList.contains(placementId) && !removePlacementIds.contains(placementId)) {
                        placementIdList.add(placementId);
                    }
                }
                break;
        }
        fetchAdTask.fetch(placementIdList);
        return recycledAdapter;
    }

    private static double getWinPriority(List<BaseAdnAdapter> removeAdapters) {
        if (removeAdapters == null || removeAdapters.isEmpty()) {
            return -1;
        }
        BaseAdnAdapter winAdapter = removeAdapters.get(removeAdapters.size() - 1);
        return winAdapter.getAdObject().getSecondaryPrice();
    }

    private static double getWinPrice(List<BaseAdnAdapter> removeAdapters) {
        if (removeAdapters == null || removeAdapters.isEmpty()) {
            return -1;
        }
        BaseAdnAdapter winAdapter = removeAdapters.get(removeAdapters.size() - 1);
        return winAdapter.getAdObject().getPrice();
    }

    private static double getRecycleRate(final AdRequest adRequestParam, AdnInfo adnInfo) {
        // Returns -1, meaning no gap check, when the default-on switch is set and the adn reports
        // any bid response. Otherwise the rate is looked up in a JSON object keyed by adn id; for
        // example {"16":0.2} gives 0.2 for adn 16 and -1 for others. A parse error also yields -1.
        boolean preferDspBid = adRequestParam.getAdContext().getServerConfig().getSlotIntConfig(adRequestParam.getSlotKey(), "rerank_pd_recyle", 1) == 1;
        if (preferDspBid && adnInfo.isBidResponseAny()) {
            return -1;
        }
        String selectRecycleStgConfig = adRequestParam.getAdContext().getServerConfig().getSlotStringConfig(adRequestParam.getSlotKey(), "rerank_recyle_stg", "");
        if (StringUtil.isNotEmpty(selectRecycleStgConfig)) {
            try {
                JSONObject json = new JSONObject(selectRecycleStgConfig);
                return json.optDouble(String.valueOf(adnInfo.getAdnId()), -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static List<String> collectPlacementIds(List<BaseAdnAdapter> adapters) {
        List<String> placementIds = new ArrayList<String>();
        // Null or empty input gives an empty list; duplicate placement ids are dropped and
        // first-seen order is kept.
        if (adapters == null || adapters.size() == 0) {
            return placementIds;
        }
        for (BaseAdnAdapter baseAdnAdapter : adapters) {
            String placementId = baseAdnAdapter.getAdnInfo().getPlacementId();
            if (!placementIds.contains(placementId)) {
                placementIds.add(placementId);
            }
        }
        return placementIds;
    }
}
