/*
 * Routes callers to ad caches through static state shared by the whole process. getCache picks one
 * of two shared instances per slot key, a ListAdCache or a MemoryAdCache2, and remembers the
 * choice so InsuranceSender.isNewExlCache is consulted once per slot. getCacheForRequest and
 * getCacheForSlotKey instead hand out one MemoryAdCache per key from a concurrent map, so a
 * request whose custom pool key equals a slot key shares that slot's entry. Size changes and stats
 * touch only the two shared instances.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdCacheManager2 {

    private static final Map<String, AdCache> cacheByKey = new ConcurrentHashMap<>();

    private static final AdCache memoryCache = new ListAdCache<>(AdCache.TYPE_LIST);
    private static final AdCache poolCache = new MemoryAdCache2<>(AdCache.TYPE_LIST);

    /**
     * Memoized choice per slot key; it is a plain HashMap, read and written only inside the
     * synchronized getCache.
     */
    private static final Map<String, Integer> slotKeyTypes = new HashMap<>();

    public synchronized static AdCache getCache(String slotKey) {
        Integer type = slotKeyTypes.get(slotKey);
        if (type == null) {
            type = InsuranceSender.isNewExlCache(slotKey);
            slotKeyTypes.put(slotKey, type);
        }
        // A type of 1 selects poolCache; any other value selects memoryCache.
        return type == 1 ? poolCache : memoryCache;
    }

    public static void changeMaxSize(float multiple) {
        memoryCache.changeMaxSize(multiple);
        poolCache.changeMaxSize(multiple);
    }

    public static String dumpStats() {
        JSONObject statsJson = memoryCache.getStatsJson();
        // Pool stats are merged into the list cache's JSON, so the result is one object covering
        // both shared caches.
        WaStatsHelper.copyJsonFields(statsJson, poolCache.getStatsJson());
        return statsJson.toString();
    }

    public static <T> AdCache<T> getCacheForRequest(AdRequest request) {
        String cacheKey = CacheUtil.getCacheKey(request);
        AdCache<T> cache = cacheByKey.get(cacheKey);
        if (cache == null) {
            cache = new MemoryAdCache<>(AdCache.TYPE_POOL);
            cacheByKey.put(cacheKey, cache);
        }
        return cache;
    }

    public static <T> AdCache<T> getCacheForSlotKey(String slotKey) {
        AdCache<T> cache = cacheByKey.get(slotKey);
        if (cache == null) {
            cache = new MemoryAdCache<>(AdCache.TYPE_POOL);
            cacheByKey.put(slotKey, cache);
        }
        return cache;
    }

}
