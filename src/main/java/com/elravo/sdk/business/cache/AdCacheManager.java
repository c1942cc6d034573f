/*
 * Keeps one shared instance that passes cache checks, filtering, config refresh and config lookups
 * through to RealTimeConfigService. Its static helpers work on the per-slot AdCache that
 * AdCacheManager2.getCache returns. getCacheAds takes ads out of a slot's cache, recycleUnusedAds
 * puts leftover ads back grouped by slot, and recordCacheUsage reports how many selected ads came
 * from the cache.
 */
package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdMatchParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCacheManager {

    /**
     * Set once in the private constructor; every instance method only delegates to this service.
     */
    private final RealTimeConfigService cacheImpl;

    private AdCacheManager() {
        cacheImpl = RealTimeConfigService.getInstance();
    }


    /**
     * Holder pattern: INSTANCE is built when getInstance first touches Holder, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    static class Holder {
        static AdCacheManager INSTANCE = new AdCacheManager();
    }

    public static AdCacheManager getInstance() {
        return AdCacheManager.Holder.INSTANCE;
    }

    public boolean isCached(BaseAdnAdapter adapter) {
        return cacheImpl.isAdnFiltered(adapter);
    }

    public List<BaseAdnAdapter> filterCached(List<BaseAdnAdapter> adnAdapters) {
        return cacheImpl.filterAdnList(adnAdapters);
    }

    public void refreshCache(AdRequest request) {
        // The sid stored for this request goes to the fetch together with the request itself.
        String sid = SessionStore.getStoredSid(request);
        cacheImpl.fetchRealTimeConfig(request, sid);
    }

    /**
     * Despite the name, this returns whatever getRemoteValue yields for the session and params; no
     * key is assembled here.
     */
    public String buildCacheKey(String sessionId, Map<String, String> configParams) {
        return cacheImpl.getRemoteValue(sessionId, configParams);
    }

    public CacheEntry getCachedAd(String presetKey, Map<String, String> configParams, AdMatchParams adMatchParams) {
        return cacheImpl.getMatchedConfig(presetKey, configParams, adMatchParams);
    }

    /**
     * Takes the valid ads the exload cache holds for the request's slot (server config "exload_take_count", 1).
     */
    public List<BaseAdnAdapter> getCacheAds(AdRequest request) {
        // With no config the default is 1, so one ad is taken; a value of 0 or below returns a new
        // empty list without touching the cache.
        int count = request.getAdContext().getServerConfig().getIntOrDefault(request.getSlotKey(), "exload_take_count", 1);
        if (count <= 0) {
            return new ArrayList<>();
        }
        AdCache<Object> cache = AdCacheManager2.getCache(request.getSlotKey());
        return cache.takeValidAds(request, count);
    }

    /**
     * Puts back into the exload cache the cache candidates and the ads taken from it that were not selected.
     */
    public static void recycleUnusedAds(List<BaseAdnAdapter> savedAds, List<BaseAdnAdapter> selectedAds, List<BaseAdnAdapter> candidates) {
        // The copy leaves the caller's candidates list unchanged. Saved ads are added only when
        // not selected and not already present. Example: saved [A, B], selected [A], candidates
        // [C] gives toCache [C, B].
        List<BaseAdnAdapter> toCache = new ArrayList<>(candidates);
        for (BaseAdnAdapter saved : savedAds) {
            if (!selectedAds.contains(saved) && !toCache.contains(saved)) {
                toCache.add(saved);
            }
        }
        // Grouping by slot key sends each ad back to its own slot's cache rather than to the
        // request's slot.
        Map<String, List<BaseAdnAdapter>> bySlot = AdCacheHelper.groupBySlotKey(toCache);
        for (Map.Entry<String, List<BaseAdnAdapter>> entry : bySlot.entrySet()) {
            AdCache<Object> cache = AdCacheManager2.getCache(entry.getKey());
            cache.cacheAds(entry.getValue(), AdCache.TYPE_CACHE);
        }
    }

    /**
     * Reports which ads of a request went into the cache and how many of the shown ones came from it.
     */
    public static void recordCacheUsage(AdRequest request, List<BaseAdnAdapter> selectedAds, List<BaseAdnAdapter> allAds, List<BaseAdnAdapter> candidates) {
        if (!CacheReporter.isCacheInfoReportEnabled()) {
            return;
        }
        // Counts the shown ads whose ad object is flagged as a cached ad.
        int fromCache = 0;
        for (BaseAdnAdapter adapter : selectedAds) {
            if (adapter.getAdObject().isCachedAd()) {
                fromCache++;
            }
        }
        JSONArray data = new JSONArray();
        for (BaseAdnAdapter adapter : candidates) {
            // Each candidate's JSON is built with the total ad count; null results are skipped, so
            // data can hold fewer items than candidates.
            JSONObject json = CacheReporter.buildAdapterReportJson(adapter, allAds.size());
            if (json != null) {
                data.put(json);
            }
        }
        // The logged cached count is candidates.size(), even when some candidates produced no
        // report JSON.
        RunLog.i("Noah-Insurance", request.getSlotKey() + " cache usage: selected from cache = " + fromCache + " cached = " + candidates.size());
        CacheReporter.sendCacheReport("usage", AdCache.TYPE_CACHE, data, fromCache);
    }



}
