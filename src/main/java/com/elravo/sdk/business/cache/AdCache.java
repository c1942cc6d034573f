/*
 * Defines a generic ad cache keyed by slot. Adapters go in through cacheAds or offerAd, come out
 * through the take, copy, fetch or pick calls, and can be purged, sized, counted and dumped as
 * JSON stats.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

import org.json.JSONObject;

public interface AdCache<T> {

    /**
     * Kinds passed to implementation constructors: AdCacheManager2 builds ListAdCache and
     * MemoryAdCache2 with TYPE_LIST, and builds each per-key MemoryAdCache with TYPE_POOL.
     */
    int TYPE_LIST = 1;
    int TYPE_POOL = 2;

    int TYPE_TAKE = 1;
    int TYPE_CACHE = 2;
    int TYPE_LIVE = 3;
    int TYPE_FRESH = 4;
    int TYPE_EXPIRED = 5;

    List<CachedAd<T>> filterAds(List<CachedAd<T>> ads);

    List<BaseAdnAdapter> takeAds(AdRequest request, int count, List<String> excludeAdnIds);

    List<BaseAdnAdapter> copyAds(AdRequest request, Integer count, List<String> excludeAdnIds);

    List<CachedAd<T>> fetchAds(String slotKey, Integer count, List<String> excludeAdnIds);

    void cacheAds(List<BaseAdnAdapter> newAds, int fromWhichCache);

    void removeExpiredAds(int slotType);

    List<CachedAd<T>> pickAds(int strategyType, List<String> excludeAdnIds);

    boolean offerAd(CachedAd<T> ad);

    List<BaseAdnAdapter> takeValidAds(AdRequest request, int count);


    int getCacheSize(String slotKey);

    boolean isSlotFull(String slotKey);

    CachedAd<T> peekFirstAd(String slotKey);

    List<CachedAd<T>> getAdsForSlot(String slotKey);

    List<T> getAdData(String slotKey, int adnId);

    int countAds(String slotKey, int adnId);

    JSONObject getStatsJson();

    void changeMaxSize(float multiple);


}
