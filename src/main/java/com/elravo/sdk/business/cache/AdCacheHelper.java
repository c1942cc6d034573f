package com.elravo.sdk.business.cache;

import android.util.Pair;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdContextProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builds cache entries (CachedAd) from loaded ads and adapters, keeps the cache meta of each ad object, and reads the
 * cache times of an ad.
 */
public class AdCacheHelper {

    /** The least time (ms) a cached ad must still be valid for to be reused; server config "cache_min_remain_time". */
    private static final long DEFAULT_MIN_REMAINING_TIME = 60 * 1000L;

    /**
     * Weak keys let an entry go once its ad object is no longer held elsewhere; keys compare with
     * the ad's equals.
     */
    private static final Map<Object, AdCacheMeta> META_BY_AD = Collections.synchronizedMap(new WeakHashMap<Object, AdCacheMeta>());

    private AdCacheHelper() {
    }

    /**
     * The meta of an ad object as it goes into a cache entry (kept for the ad, so that an adapter made again from the
     * entry finds it through getAdIdentity).
     */
    public static <T> AdCacheMeta createMeta(T ad, int bidType, String metaInfo) {
        if (ad == null) {
            return null;
        }
        // An existing meta is reused, so metaInfo is parsed only the first time an ad is seen.
        AdCacheMeta meta = META_BY_AD.get(ad);
        if (meta == null) {
            meta = AdCacheMeta.parse(metaInfo);
            META_BY_AD.put(ad, meta);
        }
        // Always 1, so isCachedAd() is true afterwards.
        meta.setCacheType(1);
        return meta;
    }

    /**
     * The meta of an ad object put into a cache of the given type, with the session it was loaded in.
     */
    public static <T> AdCacheMeta createCacheMeta(T ad, int cacheType, String sessionId) {
        if (ad == null) {
            return null;
        }
        AdCacheMeta meta = META_BY_AD.get(ad);
        // Unlike createMeta, a new meta here starts empty, not parsed.
        if (meta == null) {
            meta = new AdCacheMeta();
            META_BY_AD.put(ad, meta);
        }
        // These overwrite the session and cache type of an existing meta as well.
        meta.sessionId = sessionId;
        meta.setCacheType(cacheType);
        return meta;
    }

    /**
     * The cache meta kept for an ad object, or null for an ad that never was in a cache.
     */
    public static <T> AdCacheMeta getAdIdentity(T ad) {
        return ad != null ? META_BY_AD.get(ad) : null;
    }

    /**
     * The ADN config of the request's slot that a cached ad was loaded for (same ADN and placement), or null.
     */
    public static <T> AdnInfo findAdnInfo(AdRequest request, CachedAd<T> ad) {
        if (request == null || ad == null) {
            return null;
        }
        ConfigStore configStore = request.getAdContext().getServerConfig();
        // Walks every level's "adns" in config order and returns the first entry with the same adn
        // id and placement id.
        JSONArray levels = configStore.getLevelConfigs(request.getSlotKey());
        if (levels == null) {
            return null;
        }
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.optJSONObject(i);
            JSONArray adns = level != null ? level.optJSONArray("adns") : null;
            if (adns == null) {
                continue;
            }
            for (int j = 0; j < adns.length(); j++) {
                JSONObject adn = adns.optJSONObject(j);
                // A missing adn id reads as -1.
                if (adn != null && adn.optInt(AdnInfo.KEY_ADN_ID, -1) == ad.getAdnId()
                        && adn.optString(AdnInfo.KEY_PLACEMENT_ID, "").equals(ad.getPid())) {
                    // A new AdnInfo on each call, with slot key and ad type taken from the
                    // request's slot.
                    AdnInfo adnInfo = new AdnInfo(adn);
                    adnInfo.setSlotKey(request.getSlotKey());
                    adnInfo.setAdType(configStore.getAdType(request.getSlotKey()));
                    return adnInfo;
                }
            }
        }
        return null;
    }

    /**
     * A cache entry for the ad of an adapter; request may be null (the adapter's own request is used).
     */
    public static <T> CachedAd<T> createCachedAd(AdRequest request, BaseAdnAdapter adapter, int rankInfo) {
        if (adapter == null) {
            return null;
        }
        T ad = adapter.getAd2();
        if (ad == null) {
            return null;
        }
        // Falls back to the adapter's own request; with neither, the session comes from the
        // adapter and the app key is null.
        AdRequest engine = request != null ? request : adapter.getEngine();
        AdnProduct product = adapter.getAdObject();
        AdnInfo adnInfo = adapter.getAdnInfo();
        // The product's cache-expire time serves as load time; expiry adds the valid duration,
        // e.g. 1000 + 1800000 = 1801000.
        long loadTime = product.getCacheExpireTime();
        // Price and ecpm are both the adapter's price.
        CachedAd<T> cachedAd = new CachedAd.CachedAdBuilder<T>()
                .withAd(ad)
                .withSlotKey(adnInfo.getSlotKey())
                .withPid(adnInfo.getPlacementId())
                .withAdnId(adnInfo.getAdnId())
                .withPrice(adapter.getPrice())
                .withEcpm(adapter.getPrice())
                .withFloorPrice(adnInfo.getFloorPrice())
                .withAdId(product.getAssetId())
                .withSid(engine != null ? engine.getSessionId() : adapter.getSessionId())
                .withAppKey(engine != null ? engine.getAppKey() : null)
                .withLoadTime(loadTime)
                .withExpireTime(loadTime + getExpireDuration(product))
                .withRecycler(product.getCacheEntry())
                .withBidType(adnInfo.getAdnBidType())
                .build();
        cachedAd.setRankInfo(rankInfo);
        return cachedAd;
    }

    /**
     * The cache entry an adapter's ad goes back into the cache with, ranked by how it got there (4 rerank recycle,
     * 5 shell update).
     */
    public static <T> CachedAd<T> getCachedAdForAdapter(AdRequest request, BaseAdnAdapter adapter, int rankInfo) {
        return createCachedAd(request, adapter, rankInfo);
    }

    /**
     * Cache entries for freshly loaded ads, each with its product.
     */
    public static <T> List<CachedAd<T>> buildCacheAds(AdRequest request, List<Pair<Object, AdnProduct>> ads, Object loadInfo) {
        // Unlike createCachedAd, request must not be null once the list holds a usable pair.
        List<CachedAd<T>> result = new ArrayList<>();
        if (ads == null) {
            return result;
        }
        for (Pair<Object, AdnProduct> pair : ads) {
            // Pairs lacking the ad or its product are skipped, not failed.
            if (pair == null || pair.first == null || pair.second == null) {
                continue;
            }
            // Unchecked: a T that differs from the ADN's real ad class fails later, at use, with a
            // ClassCastException.
            @SuppressWarnings("unchecked")
            T ad = (T) pair.first;
            AdnProduct product = pair.second;
            long loadTime = product.getCacheExpireTime();
            // Every entry of one call gets the same meta, the string form of loadInfo.
            result.add(new CachedAd.CachedAdBuilder<T>()
                    .withAd(ad)
                    .withSlotKey(product.getSlotKey())
                    .withPid(product.getPlacementId())
                    .withAdnId(product.getAdnId())
                    .withPrice(product.getPrice())
                    .withEcpm(product.getPrice())
                    .withFloorPrice(product.getFloorPrice())
                    .withAdId(product.getAssetId())
                    .withSid(request.getSessionId())
                    .withAppKey(request.getAppKey())
                    .withLoadTime(loadTime)
                    .withExpireTime(loadTime + getExpireDuration(product))
                    .withRecycler(product.getCacheEntry())
                    .withMeta(loadInfo != null ? loadInfo.toString() : null)
                    .build());
        }
        return result;
    }

    /**
     * Groups adapters or cache entries by their slot key, keeping their order.
     */
    public static <E> Map<String, List<E>> groupBySlotKey(List<E> list) {
        // LinkedHashMap keeps the slots in first-seen order; a null slot key forms its own group.
        Map<String, List<E>> result = new LinkedHashMap<>();
        if (list == null) {
            return result;
        }
        for (E item : list) {
            String slotKey;
            if (item instanceof BaseAdnAdapter) {
                slotKey = ((BaseAdnAdapter) item).getAdnInfo().getSlotKey();
            } else if (item instanceof CachedAd) {
                slotKey = ((CachedAd<?>) item).getSlotKey();
            } else {
                // Items that are neither adapters nor cache entries are dropped.
                continue;
            }
            List<E> group = result.get(slotKey);
            if (group == null) {
                group = new ArrayList<>();
                result.put(slotKey, group);
            }
            group.add(item);
        }
        return result;
    }

    /**
     * How long (ms) an ad stays valid after it was loaded.
     */
    public static long getExpireDuration(AdnProduct product) {
        return product.getExpireTime();
    }

    /**
     * The time stamp (ms) the ad is valid until.
     */
    public static long getValidTime(AdnProduct product) {
        // -1 when the product holds no time stamp.
        return product.get(AdnProduct.TIME_STAMP_KEY, -1L);
    }

    public static long getMinRemainingTime(AdnProduct product) {
        // Read from the global ad context, per slot; 60 s when the server sets no value.
        return AdContextProvider.getAdContext().getServerConfig()
                .getLongValue(product.getSlotKey(), "cache_min_remain_time", DEFAULT_MIN_REMAINING_TIME);
    }
}
