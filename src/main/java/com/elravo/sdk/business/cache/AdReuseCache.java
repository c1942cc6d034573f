/*
 * Keeps, for each slot key, an ordered history of bid results (the winning ads, when they were
 * stored and which refresh produced them) and moves ads from older refreshes into the slot's
 * exload cache once enough refreshes and enough time have passed. updateCache appends one
 * CacheInfo per bid and then sweeps every slot through checkMoveToExload, which calls
 * checkSingleSlotExload and addToExloadCache for each slot. onAdShow takes shown ads out of the
 * history. destroy either marks a cached ad for reuse and rechecks its slot, or destroys the ad
 * outright. The per-request recycle-on-destroy settings override the server-config switches and
 * intervals.
 */
package com.elravo.sdk.business.cache;

import com.elravo.api.RequestInfo;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdReuseCache {
    private static final String TAG = "AdReuseCacheService";
    private static final int UNSET_REFRESH_COUNT = -1;
    /**
     * Slot key to that slot's CacheInfo entries, oldest first; the last element is always the
     * newest bid, which getRefreshCount and checkSingleSlotExload read. Copy-on-write lists let
     * the loops below remove entries while iterating over a snapshot.
     */
    private final Map<String, List<CacheInfo>> slotCacheMap = new ConcurrentHashMap<>();

    private AdReuseCache() {
    }

    public static AdReuseCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Records one bid result for the request's slot, reports the slot's current cache contents,
     * then sweeps all slots for entries old enough to move to exload.
     */
    public void updateCache(AdRequest request, List<BaseAdnAdapter> winAds) {
        String slotKey = request.getSlotKey();
        // With reuse switched off, the slot's whole history is dropped, so nothing earlier can
        // reach exload from this slot.
        if (!this.isReuseEnable(slotKey, request.getRequestInfo())) {
            this.clearSlot(slotKey);
            RunLog.d("AdReuseCacheService", "onBidComplete, slotKey: " + slotKey + " , isReuseEnable false, remove all cache ad, return");
        } else {
            RunLog.d("AdReuseCacheService", "onBidComplete, slotKey: " + slotKey + " , start put to cache list");
            List<CacheInfo> slotCacheList = this.slotCacheMap.get(slotKey);
            if (slotCacheList == null) {
                slotCacheList = new CopyOnWriteArrayList<>();
                this.slotCacheMap.put(slotKey, slotCacheList);
            }

            // Computed before the new entry is appended, so the "latest" entry seen inside is the
            // previous bid's.
            int refreshCount = this.getRefreshCount(request, slotCacheList);
            List<BaseAdnAdapter> filterWinAds = new ArrayList<>();
            if (!CollectionUtil.isEmpty(winAds)) {
                Iterator<BaseAdnAdapter> adIterator = winAds.iterator();

                while(adIterator.hasNext()) {
                    BaseAdnAdapter adn = adIterator.next();
                    // Ads are skipped in order: per-ADN switch off, then special ADNs rejected by
                    // canCacheAd, then duplicates already in the filtered list.
                    if (!this.isAdnReuseEnable(slotKey, adn.getAdnInfo().getAdnId())) {
                        RunLog.d("AdReuseCacheService", "onBidComplete, slotKey: " + slotKey + " ,adnId: " + adn.getAdnInfo().getAdnId() + " , isAdnReuseEnable false, continue");
                        continue;
                    } else if (!this.canCacheAd(adn)) {
                        RunLog.d("AdReuseCacheService", "onBidComplete ad unSupportExl, remove, adnId: " + adn.getAdnInfo().getAdnId() + " , adId: " + adn.getAdObject().getAssetId() + " ,title: " + adn.getAdObject().getTitle() + " ,desc: " + adn.getAdObject().getDescription());
                    } else if (!filterWinAds.contains(adn)) {
                        filterWinAds.add(adn);
                    }
                }

                RunLog.d("AdReuseCacheService", "onBidComplete, slotKey: " + slotKey + " , filterWinAds size: " + filterWinAds.size());
            } else {
                RunLog.d("AdReuseCacheService", "onBidComplete, slotKey: " + slotKey + " , winAds is empty");
            }

            // An entry is appended even when no ad passed the filter; it still advances the
            // refresh count, and the sweep later drops it as empty once it is old enough.
            slotCacheList.add(new CacheInfo(System.currentTimeMillis(), filterWinAds, refreshCount));
            RunLog.d("AdReuseCacheService", "onBidComplete, slotKey: " + slotKey + " , finish put to cache list, current cache info size: " + slotCacheList.size());
            Map<String, String> statParams = this.buildStatsParams(request.getSlotKey(), request.getRequestInfo());
            statParams.put("latest_refresh_count", "" + refreshCount);
            WaStatsHelper.reportWinReuseMonitor(request, null, this.buildCacheArray(slotKey), statParams);
            // Sweeps every slot, not only this request's, so other slots' aged entries move here
            // too.
            this.checkMoveToExload();
        }
    }

    private boolean canCacheAd(BaseAdnAdapter adn) {
        return !InsuranceSender.isSpecialAdn(adn);
    }

    /**
     * Uses the request's "rfc_per_start" stat value when it parses, otherwise the previous entry's
     * count plus one, otherwise 1. For example, with no stat value and a last entry at 3, the new
     * entry gets 4; with an empty list it gets 1.
     */
    private int getRefreshCount(AdRequest request, List<CacheInfo> slotCacheList) {
        String slotKey = request.getSlotKey();
        int refreshCount = -1;
        if (!CollectionUtil.isEmptyMap(request.getRequestInfo().extraRequestInfoForStats)) {
            // A missing or unparsable value yields -1, which falls through to the history-based
            // fallback below.
            refreshCount = NumberUtils.parseInt(request.getRequestInfo().extraRequestInfoForStats.get("rfc_per_start"), -1);
            RunLog.d("AdReuseCacheService", "getRefreshCount, slotKey: " + slotKey + " , get refreshCount from request info: " + refreshCount);
        }

        if (refreshCount == -1) {
            if (!slotCacheList.isEmpty()) {
                CacheInfo latestCacheInfo = slotCacheList.get(slotCacheList.size() - 1);
                refreshCount = latestCacheInfo.refreshCount + 1;
                RunLog.d("AdReuseCacheService", "getRefreshCount, slotKey: " + slotKey + " , get refreshCount from latestCacheInfo: " + refreshCount);
            } else {
                RunLog.d("AdReuseCacheService", "getRefreshCount, slotKey: " + slotKey + " , set refreshCount 1");
                refreshCount = 1;
            }
        }

        return refreshCount;
    }

    /**
     * Walks every slot, drops slots whose reuse is off and runs the per-slot move check on the
     * rest.
     */
    private void checkMoveToExload() {
        if (CollectionUtil.isEmptyMap(this.slotCacheMap)) {
            RunLog.d("AdReuseCacheService", "checkMoveToExload, mCacheInfoMap is empty, return");
        } else {
            RunLog.d("AdReuseCacheService", "checkMoveToExload, start check");
            Iterator<Map.Entry<String, List<CacheInfo>>> iterator = this.slotCacheMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, List<CacheInfo>> entry = iterator.next();
                String key = entry.getKey();
                RequestInfo requestInfo = null;
                List<CacheInfo> cacheInfoList = entry.getValue();
                // The request info comes from the first ad of the newest entry; with no ads it
                // stays null, and isReuseEnable then relies on server config alone.
                if (cacheInfoList != null) {
                    int lastIndex = cacheInfoList.size() - 1;
                    if (lastIndex >= 0) {
                        List<BaseAdnAdapter> adList = cacheInfoList.get(lastIndex).ads;
                        if (!adList.isEmpty()) {
                            requestInfo = adList.get(0).getEngine().getRequestInfo();
                        }
                    }
                }

                if (!this.isReuseEnable(key, requestInfo)) {
                    // Removing through the entry-set iterator deletes the slot from slotCacheMap.
                    iterator.remove();
                    RunLog.d("AdReuseCacheService", "checkMoveToExload, slotKey: " + key + " , isReuseEnable false, remove all cache ad, continue");
                } else {
                    this.checkSingleSlotExload(key, entry.getValue());
                }
            }

        }
    }

    /**
     * Moves entries from the front of the list while they are at least reuseStep refreshes and
     * reuseTimeInterval ms older than the newest entry. For example, with the newest count 5, step
     * 2 and entries 2, 3, 4, 5 all past the time gap: 5-2=3 and 5-3=2 pass, while 5-4=1 stops the
     * scan, so 4 and 5 stay.
     */
    private void checkSingleSlotExload(String slotKey, List<CacheInfo> cacheInfoList) {
        if (CollectionUtil.isEmpty(cacheInfoList)) {
            RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, slotKey: " + slotKey + " , cacheInfoList is empty, continue");
        } else {
            CacheInfo latestCacheInfo = cacheInfoList.get(cacheInfoList.size() - 1);
            int latestRequestCount = latestCacheInfo.refreshCount;
            List<BaseAdnAdapter> ads = latestCacheInfo.ads;
            // Intervals follow the newest entry's request info when it has ads, otherwise server
            // config.
            RequestInfo requestInfo = ads.isEmpty() ? null : ads.get(0).getEngine().getRequestInfo();
            int reuseStep = this.getReusePageInterval(slotKey, requestInfo);
            int reuseTimeInterval = this.getReuseTimeInterval(slotKey, requestInfo);
            RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, slotKey: " + slotKey + " , latestRequestCount: " + latestRequestCount + " ,config reuseStep: " + reuseStep + " ,config reuseTimeInterval: " + reuseTimeInterval);

            // The iterator walks a snapshot, so entries removed inside the loop are still visited
            // in that pass without disturbing the iteration.
            Iterator<CacheInfo> infoIterator = cacheInfoList.iterator();

            // cache entries are in insertion order; stop at the first one that is still too fresh
            while(true) {
                while(infoIterator.hasNext()) {
                    CacheInfo info = infoIterator.next();
                    // The newest entry always stops here, since its difference is 0, unless
                    // reuseStep is 0 or less.
                    if (latestRequestCount - info.refreshCount < reuseStep) {
                        RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, slotKey: " + slotKey + " ,find first less than step, break, cacheTime: " + info.cacheTime + " ,refreshCount: " + info.refreshCount + " ,latestRequestCount: " + latestRequestCount);
                        break;
                    }

                    long timeInterval = System.currentTimeMillis() - info.cacheTime;
                    // Both gaps must pass; the first entry that is too recent in time also ends
                    // the scan, because later entries are never older.
                    if (timeInterval < reuseTimeInterval) {
                        RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, slotKey: " + slotKey + " ,find first less than time interval, break, cacheTime: " + info.cacheTime + " ,timeInterval: " + timeInterval + " ,refreshCount: " + info.refreshCount);
                        break;
                    }

                    RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, add to exload, slotKey: " + slotKey + " ,cacheTime: " + info.cacheTime + " ,refreshCount: " + info.refreshCount);

                    if (!CollectionUtil.isEmpty(info.ads)) {
                        // addToExloadCache removes the moved ads from info.ads itself, so the
                        // emptiness check afterwards tells whether the whole entry moved.
                        List<BaseAdnAdapter> exloadAdList = this.addToExloadCache(info.ads, info.refreshCount, info.cacheTime, latestRequestCount);
                        if (CollectionUtil.isEmpty(info.ads)) {
                            RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, slotKey: " + slotKey + " ,refreshCount: " + info.refreshCount + ", is all cache to exload, remove");
                            // Ads left behind (destroyed, switched off or not reusable) keep the
                            // entry alive for later sweeps.
                            cacheInfoList.remove(info);
                        } else if (!CollectionUtil.isEmpty(exloadAdList)) {
                            RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, slotKey: " + slotKey + " ,refreshCount: " + info.refreshCount + ", is partly cache to exload, left size: " + info.ads.size());
                        }
                    } else {
                        RunLog.d("AdReuseCacheService", "checkMoToExloadSingleSlot, slotKey: " + slotKey + " ,refreshCount: " + info.refreshCount + ", adList is empty, remove");
                        // Empty entries carry no ads and are simply discarded.
                        cacheInfoList.remove(info);
                    }
                }

                return;
            }
        }
    }

    private void clearSlot(String slotKey) {
        this.slotCacheMap.remove(slotKey);
    }

    /**
     * When a cacheable ad is shown, it is removed from every stored entry so it cannot later be
     * moved to exload, and a shown event is reported.
     */
    public void onAdShow(BaseAdnAdapter ad) {
        String slotKey = ad.getEngine().getSlotKey();
        if (!this.isReuseEnable(slotKey, ad.getEngine().getRequestInfo())) {
            RunLog.d("AdReuseCacheService", "onAdShown, slotKey: " + slotKey + " , isReuseEnable false, remove all cache ad, return");
            this.clearSlot(slotKey);
        } else if (!this.canCacheAd(ad)) {
            RunLog.d("AdReuseCacheService", "onAdShown, slotKey: " + slotKey + " , supportReuse false, return\uff0c" + " adnId: " + ad.getAdnInfo().getAdnId() + " , adId: " + ad.getAdObject().getAssetId());
        } else {
            RunLog.d("AdReuseCacheService", "onAdShown, slotKey: " + slotKey + " , adnId: " + ad.getAdnInfo().getAdnId() + " , adId: " + ad.getAdObject().getAssetId() + " , is from reuse: " + ad.getAdObject().isFromReuse() + " , title: " + ad.getAdObject().getTitle() + " ,desc: " + ad.getAdObject().getDescription());
            List<CacheInfo> cacheInfoList = this.slotCacheMap.get(slotKey);
            CacheInfo reportShownInfo = null;
            if (!CollectionUtil.isEmpty(cacheInfoList)) {
                Iterator<CacheInfo> infoIterator = cacheInfoList.iterator();

                // remove is called on each entry that still has ads; the last such entry supplies
                // the refresh count and cache time for the shown report.
                while(infoIterator.hasNext()) {
                    CacheInfo cacheInfo = infoIterator.next();
                    if (cacheInfo != null && !CollectionUtil.isEmpty(cacheInfo.ads)) {
                        cacheInfo.ads.remove(ad);
                        RunLog.d("AdReuseCacheService", "onAdShown, find and remove shownAd, adId: " + ad.getAdObject().getAssetId());
                        reportShownInfo = cacheInfo;
                    }
                }
            }

            if (reportShownInfo != null) {
                JSONArray shownMonitorArray = new JSONArray();
                // The shown event is sent with event value "1".
                JSONObject adJson = buildAdJson(ad, "1", reportShownInfo.refreshCount, reportShownInfo.cacheTime);
                if (adJson != null) {
                    shownMonitorArray.put(adJson);
                }

                WaStatsHelper.reportWinReuseMonitor(ad.getEngine(), shownMonitorArray, this.buildCacheArray(slotKey), this.buildStatsParams(slotKey, ad.getEngine().getRequestInfo()));
            }

        }
    }

    /**
     * Adds the intervals actually in force for this slot, so the reports match what the move check
     * used.
     */
    private Map<String, String> buildStatsParams(String slotKey, RequestInfo requestInfo) {
        Map<String, String> params = new HashMap<>(4);
        int reusePageInterval = this.getReusePageInterval(slotKey, requestInfo);
        params.put("config_reuse_page_interval", "" + reusePageInterval);
        int reuseTimeInterval = this.getReuseTimeInterval(slotKey, requestInfo);
        params.put("config_reuse_time_interval", "" + reuseTimeInterval);
        return params;
    }

    /**
     * Hands the reusable ads of one aged entry to the slot's exload cache and returns the ones
     * moved; adList is changed in place, which callers rely on.
     */
    private List<BaseAdnAdapter> addToExloadCache(List<BaseAdnAdapter> adList, int refreshCount, long cacheTime, int latestRequestCount) {
        List<BaseAdnAdapter> needCacheAdList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(adList)) {
            Iterator<BaseAdnAdapter> adIterator = adList.iterator();

            while(adIterator.hasNext()) {
                BaseAdnAdapter ad = adIterator.next();
                // Ads are kept only if non-null, not destroyed, their ADN switch is on and the ad
                // object says it can be reused.
                if (ad == null) {
                    RunLog.d("AdReuseCacheService", "addToExloadCache ad is null, continue");
                } else if (ad.isDestroyed()) {
                    RunLog.d("AdReuseCacheService", "addToExloadCache ad is destroyed, continue");
                } else if (!this.isAdnReuseEnable(ad.getEngine().getSlotKey(), ad.getAdnInfo().getAdnId())) {
                    RunLog.d("AdReuseCacheService", "addToExloadCache adnId: " + ad.getAdnInfo().getAdnId() + " , isAdnReuseEnable false, continue");
                } else if (!ad.getAdObject().canReuse()) {
                    RunLog.d("AdReuseCacheService", "addToExloadCache, canReuse false, adnId: " + ad.getAdnInfo().getAdnId() + " , adId: " + ad.getAdObject().getAssetId() + " ,title: " + ad.getAdObject().getTitle() + " ,desc: " + ad.getAdObject().getDescription() + " ,continue");
                } else {
                    needCacheAdList.add(ad);
                    // Shown state is cleared on each ad picked for reuse before it is cached
                    // again.
                    ad.clearShown();
                    RunLog.d("AdReuseCacheService", "addToExloadCache, can reuse true, adnId: " + ad.getAdnInfo().getAdnId() + " , adId: " + ad.getAdObject().getAssetId() + " ,title: " + ad.getAdObject().getTitle() + " ,desc: " + ad.getAdObject().getDescription());
                }
            }

            if (!CollectionUtil.isEmpty(needCacheAdList)) {
                // Moved ads leave the history entry before caching, so an ad sits in one place
                // only.
                adList.removeAll(needCacheAdList);
                // The slot key for the exload cache comes from the first moved ad's engine.
                AdRequest engine = needCacheAdList.get(0).getEngine();
                RunLog.d("AdReuseCacheService", "addToExloadCache, needCacheAdList is not empty do cache to exload");
                AdCacheManager2.getCache(engine.getSlotKey()).cacheAds(needCacheAdList, 9);
                JSONArray uploadExloadAdArray = new JSONArray();
                Iterator<BaseAdnAdapter> cachedIterator = needCacheAdList.iterator();

                while(cachedIterator.hasNext()) {
                    BaseAdnAdapter ad = cachedIterator.next();
                    // Each moved ad is reported with its own reuse event plus the entry's refresh
                    // count and time.
                    JSONObject jsonObject = buildAdJson(ad, ad.getAdObject().getReuseEvent(), refreshCount, cacheTime);
                    if (jsonObject != null) {
                        uploadExloadAdArray.put(jsonObject);
                    }
                }

                Map<String, String> statParams = this.buildStatsParams(engine.getSlotKey(), engine.getRequestInfo());
                // The report also carries the newest refresh count that triggered the move.
                statParams.put("latest_refresh_count", "" + latestRequestCount);
                WaStatsHelper.reportWinReuseMonitor(engine, uploadExloadAdArray, this.buildCacheArray(engine.getSlotKey()), statParams);
                cachedIterator = needCacheAdList.iterator();

                while(cachedIterator.hasNext()) {
                    BaseAdnAdapter ad = cachedIterator.next();
                    // Done after reporting, so the report still reflects the value destroy set;
                    // destroy sets key 1114 to 1 and this sets it back to 0.
                    ad.getAdObject().put(1114, 0);
                }
            } else {
                RunLog.d("AdReuseCacheService", "addToExloadCache, needCacheAdList is empty");
            }
        }

        return needCacheAdList;
    }

    /**
     * Returns milliseconds: the request's recycle interval when recycle-on-destroy is on, else the
     * server value in seconds times 1000 (default 120, giving 120000).
     */
    private int getReuseTimeInterval(String slotKey, RequestInfo requestInfo) {
        if (requestInfo != null && requestInfo.enableRecycleAdOnDestroy) {
            return requestInfo.recycleAdOnDestroyInterval;
        } else {
            return AdContextProvider.getAdContext().getServerConfig().getIntConfig(slotKey, "noah_reuse_time_interval", 120) * 1000;
        }
    }

    /**
     * Refresh gap needed before an entry can move: the request's gap when recycle-on-destroy is
     * on, else server config with default 2.
     */
    private int getReusePageInterval(String slotKey, RequestInfo requestInfo) {
        if (requestInfo != null && requestInfo.enableRecycleAdOnDestroy) {
            return requestInfo.recycleAdOnDestroyRefreshGap;
        } else {
            return AdContextProvider.getAdContext().getServerConfig().getIntConfig(slotKey, "noah_reuse_page_interval", 2);
        }
    }

    /**
     * Recycle-on-destroy in the request always enables reuse; otherwise the server switch must be
     * 1, and its default 0 leaves reuse off.
     */
    private boolean isReuseEnable(String slotKey, RequestInfo requestInfo) {
        if (requestInfo != null && requestInfo.enableRecycleAdOnDestroy) {
            return true;
        } else {
            return AdContextProvider.getAdContext().getServerConfig().getIntConfig(slotKey, "noah_win_cache_switch", 0) == 1;
        }
    }

    /**
     * Per-ADN switch, on by default (1) unless server config sets it otherwise.
     */
    private boolean isAdnReuseEnable(String slotKey, int adnId) {
        return AdContextProvider.getAdContext().getServerConfig().getAdnIntConfig(slotKey, adnId, "noah_win_cache_switch_adn", 1) == 1;
    }

    /**
     * A null ad is never reusable; otherwise both the slot and its ADN switch must be on.
     */
    private boolean isReusable(BaseAdnAdapter adn) {
        if (adn == null) {
            return false;
        } else {
            String slotKey = adn.getEngine().getSlotKey();
            return this.isReuseEnable(slotKey, adn.getEngine().getRequestInfo()) && this.isAdnReuseEnable(slotKey, adn.getAdnInfo().getAdnId());
        }
    }

    /**
     * Returns null when reuse is off for the request, else the slot's cached ads as JSON, which
     * may be empty.
     */
    public JSONArray getWaitingCacheAdList(AdRequest request) {
        return !this.isReuseEnable(request.getSlotKey(), request.getRequestInfo()) ? null : this.buildCacheArray(request.getSlotKey());
    }

    /**
     * Flattens every entry of the slot into one array of ad objects; on any error it logs and
     * returns what was built so far.
     */
    private JSONArray buildCacheArray(String slotKey) {
        JSONArray array = new JSONArray();

        try {
            if (!CollectionUtil.isEmptyMap(this.slotCacheMap)) {
                List<CacheInfo> cacheInfoList = this.slotCacheMap.get(slotKey);
                if (!CollectionUtil.isEmpty(cacheInfoList)) {
                    Iterator<CacheInfo> infoIterator = cacheInfoList.iterator();

                    while(infoIterator.hasNext()) {
                        CacheInfo info = infoIterator.next();
                        JSONArray infoArray = info.toJsonArray();

                        for(int i = 0; i < infoArray.length(); ++i) {
                            array.put(infoArray.get(i));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            RunLog.d("AdReuseCacheService", "getCacheAdList, put jsonObject error, t: " + e.getMessage());
        }

        return array;
    }

    /**
     * An ad that is reusable and still held in the history is kept alive: it is marked and its
     * slot is rechecked right away. Any other ad is destroyed at once.
     */
    public void destroy(BaseAdnAdapter ad) {
        String slotKey = ad.getEngine().getSlotKey();
        boolean isReusable = this.isReusable(ad);
        boolean isCachedAd = this.isCachedAd(ad);
        if (isReusable && isCachedAd) {
            if (this.isStatAdDestroyEnabled(slotKey)) {
                WaStatsHelper.reportAdDestroyMonitor(ad.getEngine(), false, true, true);
            }

            RunLog.d("AdReuseCacheService", "destroy, set can reuse flag, slotKey: " + slotKey + " , adnId: " + ad.getAdnInfo().getAdnId() + " , adId: " + ad.getAdObject().getAssetId() + " , is from reuse: " + ad.getAdObject().isFromReuse() + " , title: " + ad.getAdObject().getTitle() + " ,desc: " + ad.getAdObject().getDescription());
            ad.getAdObject().put(1114, 1);
            List<CacheInfo> cacheInfoList = this.slotCacheMap.get(slotKey);
            // Running the check here lets an already aged entry move to exload without waiting for
            // the next bid.
            this.checkSingleSlotExload(slotKey, cacheInfoList);
        } else {
            RunLog.d("AdReuseCacheService", "destroy ad directly, slotKey: " + slotKey + " , adnId: " + ad.getAdnInfo().getAdnId() + " , adId: " + ad.getAdObject().getAssetId() + " , is from reuse: " + ad.getAdObject().isFromReuse() + " , title: " + ad.getAdObject().getTitle() + " ,desc: " + ad.getAdObject().getDescription());
            // The destroy report gets the reusable and cached checks, so it shows which condition
            // sent the ad here.
            ad.destroy();
            if (this.isStatAdDestroyEnabled(slotKey)) {
                WaStatsHelper.reportAdDestroyMonitor(ad.getEngine(), true, isReusable, isCachedAd);
            }
        }

    }

    private boolean isStatAdDestroyEnabled(String slotKey) {
        return AdContextProvider.getAdContext().getServerConfig().getIntConfig(slotKey, "noah_reuse_stat_ad_destroy_enable", 1) == 1;
    }

    /**
     * Looks through every entry of the ad's slot; an ad already moved to exload or removed on show
     * is no longer found here.
     */
    private boolean isCachedAd(BaseAdnAdapter adn) {
        if (CollectionUtil.isEmptyMap(this.slotCacheMap)) {
            return false;
        } else {
            String slotKey = adn.getEngine().getSlotKey();
            List<CacheInfo> cacheInfoList = this.slotCacheMap.get(slotKey);
            if (CollectionUtil.isEmpty(cacheInfoList)) {
                return false;
            } else {
                Iterator<CacheInfo> infoIterator = cacheInfoList.iterator();

                while(infoIterator.hasNext()) {
                    CacheInfo info = infoIterator.next();
                    if (!CollectionUtil.isEmpty(info.ads) && info.ads.contains(adn)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    private static JSONObject buildAdJsonWithoutEvent(BaseAdnAdapter ad, int refreshCount, long cacheTime) {
        return buildAdJson(ad, null, refreshCount, cacheTime);
    }

    /**
     * Returns null for a null ad or when building the object throws; the event field is added only
     * for a non-empty event.
     */
    private static JSONObject buildAdJson(BaseAdnAdapter ad, String event, int refreshCount, long cacheTime) {
        if (ad != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adn_id", ad.getAdnInfo().getAdnId());
                jsonObject.put("pid", ad.getAdnInfo().getPlacementId());
                jsonObject.put("ad_id", ad.getAdObject().getAdId());
                jsonObject.put("price", ad.getPrice());
                jsonObject.put("refresh_count", refreshCount);
                jsonObject.put("cache_time", cacheTime);
                jsonObject.put("can_reuse", ad.getAdObject().canReuse() ? "1" : "0");
                jsonObject.put("session_id", ad.getEngine().getSessionId());
                if (StringUtil.isNotEmpty(event)) {
                    jsonObject.put("event", event);
                }

                return jsonObject;
            } catch (Throwable e) {
                RunLog.e("AdReuseCacheService", "getCacheAdList, put jsonObject error, t: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * One bid result: the time it was stored, the ads still awaiting reuse and the refresh count
     * of that bid.
     */
    private static final class CacheInfo {
        public long cacheTime;
        public List<BaseAdnAdapter> ads;
        public int refreshCount = -1;

        public CacheInfo(long cacheTime, List<BaseAdnAdapter> ads, int refreshCount) {
            this.cacheTime = cacheTime;
            // The ads are copied into a fresh copy-on-write list, so later removals do not touch
            // the caller's list.
            this.ads = new CopyOnWriteArrayList<>(ads);
            this.refreshCount = refreshCount;
        }

        /**
         * One JSON object per remaining ad, each tagged with this entry's refresh count and time,
         * without an event.
         */
        public JSONArray toJsonArray() {
            JSONArray jsonArray = new JSONArray();
            if (!CollectionUtil.isEmpty(this.ads)) {
                Iterator<BaseAdnAdapter> adIterator = this.ads.iterator();

                while(adIterator.hasNext()) {
                    BaseAdnAdapter adn = adIterator.next();
                    JSONObject jsonObject = AdReuseCache.buildAdJsonWithoutEvent(adn, this.refreshCount, this.cacheTime);
                    if (jsonObject != null) {
                        jsonArray.put(jsonObject);
                    }
                }
            }

            return jsonArray;
        }
    }

    /**
     * The instance is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        static final AdReuseCache INSTANCE = new AdReuseCache();
    }
}
