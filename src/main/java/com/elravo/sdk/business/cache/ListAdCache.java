/*
 * Keeps adapters in one ordered list per slot key and enforces a per-slot limit. cacheAds first
 * purges unusable adapters across all slots. It then admits each new adapter only if
 * getCacheStatus yields "2", sorts the slot list and destroys whatever lies past getMaxSize.
 * takeValidAds and removeExpiredAds remove entries, while fetchAds and copyAds read without
 * removing. Removed or rejected adapters are destroyed and reported through CacheReporter.
 */
package com.elravo.sdk.business.cache;

import android.app.Activity;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdHelper;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListAdCache<T> extends BaseAdCache<T> {

    /**
     * Slot key to adapter list. A list is created on the first cacheAds for its slot, and entries
     * are removed from lists but never from the map.
     */
    private final Map<String, List<BaseAdnAdapter>> adsBySlot;

    public ListAdCache(int type) {
        super(type);
        adsBySlot = new HashMap<>();
    }

    @Override
    public synchronized List<BaseAdnAdapter> takeValidAds(AdRequest request, int count) {
        // Sweeps every slot first, so selection below only sees adapters whose status was "2" at
        // this moment.
        removeExpiredAds(1);
        List<BaseAdnAdapter> caches = adsBySlot.get(request.getSlotKey());
        // An unknown or empty slot yields a new empty list, never null.
        if (caches == null || caches.isEmpty()) {
            return new ArrayList<>();
        }

        List<BaseAdnAdapter> validAds = new ArrayList<>();
        Iterator<BaseAdnAdapter> iterator = caches.iterator();
        while (iterator.hasNext()) {
            BaseAdnAdapter ad = iterator.next();
            // Adapters for which checkCache returns false are taken out of the slot list and
            // returned; the rest stay cached.
            boolean isValidCache = FetchAdHelper.checkCache(request, ad);
            if (!isValidCache) {
                iterator.remove();
                // Guards against returning the same adapter twice if it appears more than once in
                // the list.
                if (!validAds.contains(ad)) {
                    validAds.add(ad);
                    RunLog.d("Noah-Insurance", "get ad from exload cache, slotKey = " + request.getSlotKey()
                            + " ,adnId: " + ad.getAdnInfo().getAdnId()
                            + " ,adid: " + ad.getAdObject().getAssetId()
                            + " ,is from reuse: " + ad.getAdObject().isFromReuse()
                            + " ,title: " + ad.getAdObject().getTitle()
                            + " ,desc: " + ad.getAdObject().getDescription());
                }
            }
            // The size check runs after each adapter, so with a count of 0 or less the first
            // adapter is still processed before the loop stops.
            if (validAds.size() >= count) {
                break;
            }
        }
        return validAds;
    }

    @Override
    public List<BaseAdnAdapter> takeAds(AdRequest request, int count, List<String> excludeAdnIds) {
        // Ignores excludeAdnIds and delegates to takeValidAds.
        return takeValidAds(request, count);
    }

    @Override
    public synchronized void cacheAds(List<BaseAdnAdapter> newAds, int fromWhichCache) {
        // A null or empty batch returns before the expiry sweep, so nothing is purged on such
        // calls.
        if (newAds == null || newAds.isEmpty()) {
            return;
        }
        removeExpiredAds(2);
        Map<String, List<BaseAdnAdapter>> adsBySlotKey = AdCacheHelper.groupBySlotKey(newAds);
        for (Map.Entry<String, List<BaseAdnAdapter>> entry : adsBySlotKey.entrySet()) {
            String slotKey = entry.getKey();
            List<BaseAdnAdapter> caches = adsBySlot.get(slotKey);
            if (caches == null) {
                caches = new ArrayList<>();
                adsBySlot.put(slotKey, caches);
            }

            List<BaseAdnAdapter> toCacheAds = entry.getValue();
            for (BaseAdnAdapter ad : toCacheAds) {
                String cacheStatus;
                // An adapter already in the list is not re-evaluated; its status is simply
                // recorded as "2".
                if (!caches.contains(ad)) {
                    cacheStatus = getCacheStatus(ad);
                    // The meta may come back null, which is why it is only attached when non-null.
                    AdCacheMeta adCacheMeta = AdCacheHelper.createCacheMeta(ad.getAd2(), fromWhichCache, ad.getSessionId());
                    // Only status "2" is admitted. An admitted adapter has its touch area unbound
                    // and carries the meta, with cache type 1, under key 1053.
                    if ("2".equals(cacheStatus)) {
                        RunLog.i("Noah-Insurance", "cacheAd: slotKey = " + slotKey
                                + " adnId = " + ad.getAdnInfo().getAdnId()
                                + " pid = " + ad.getAdnInfo().getPlacementId()
                                + " code = " + ad.hashCode()
                                + " price = " + ad.getPrice());
                        caches.add(ad);
                        ad.unbindTouchArea();
                        if (adCacheMeta != null) {
                            adCacheMeta.setCacheType(1);
                            ad.getAdObject().put(1053, adCacheMeta);
                        }
                    } else {
                        RunLog.i("Noah-Insurance", "cacheAd error: " + cacheStatus + " ,slotKey = " + slotKey
                                + " adnId = " + ad.getAdnInfo().getAdnId()
                                + " pid = " + ad.getAdnInfo().getPlacementId()
                                + " price = " + ad.getPrice()
                                + " code = " + ad.hashCode()
                                + " contains = " + caches.contains(ad));
                        // Rejected adapters are destroyed at once and never enter the list.
                        destroyAd(ad);
                    }
                } else {
                    cacheStatus = "2";
                }

                // Every adapter in the batch, whether admitted, rejected or already present, gets
                // its status stored under key 1154.
                ad.getAdObject().put(1154, cacheStatus);

            }

            // Trimming below removes from the end of this sorted list, so the order sortAdapters
            // produces decides which adapters are dropped.
            SspFetchAdExecutor.sortAdapters(caches);

            int maxNum = getMaxSize(slotKey);
            List<BaseAdnAdapter> invalidAds = new ArrayList<>();
            // With maxNum 3 and 5 cached adapters, the last two are removed, destroyed and
            // reported together with the limit 3.
            while (caches.size() > maxNum) {
                BaseAdnAdapter ad = caches.remove(caches.size() - 1);
                destroyAd(ad);
                invalidAds.add(ad);
            }
            // 移除多余的缓存
            if (!CollectionUtil.isEmpty(invalidAds)) {
                CacheReporter.reportOversizeAdapters(invalidAds, maxNum);
            }
            RunLog.i("Noah-Insurance", "cacheAd: slotKey = " + slotKey
                    + " maxNum = " + maxNum
                    + " cache size = " + caches.size());
        }
    }

    @Override
    public synchronized JSONObject getStatsJson() {
        JSONObject statsJson = new JSONObject();
        // With no slots the result is an empty JSON object.
        if (CollectionUtil.isMapEmpty(adsBySlot)) {
            return statsJson;
        }
        try {
            for (Map.Entry<String, List<BaseAdnAdapter>> entry : adsBySlot.entrySet()) {
                // Each slot maps to its current list size, e.g. a slot holding two adapters gives
                // {"slotA":2}.
                statsJson.put(entry.getKey(),
                        entry.getValue().size());
            }
        } catch (Throwable t) {
            // Any failure is swallowed without printing, and whatever was put so far is returned.
            t.getStackTrace();
        }
        return statsJson;
    }

    @Override
    public int getCacheSize(String slotKey) {
        List<BaseAdnAdapter> ads = adsBySlot.get(slotKey);
        // An unknown slot counts as 0.
        return ads != null ? ads.size() : 0;
    }

    @Override
    public boolean isSlotFull(String slotKey) {
        // This cache never reports full; its capacity is enforced by trimming in cacheAds and
        // changeMaxSize.
        return false;
    }

    @Override
    public synchronized void changeMaxSize(float multiple) {
        // Base handling runs before trimming, so the limits read below come after it.
        super.changeMaxSize(multiple);
        if (CollectionUtil.isMapEmpty(adsBySlot)) {
            RunLog.d("Noah-Insurance", "triggerMaxSizeChange mCache is empty, do nothing");
            return;
        }

        RunLog.d("Noah-Insurance", "triggerMaxSizeChange multiple = " + multiple);
        for (Map.Entry<String, List<BaseAdnAdapter>> entry : adsBySlot.entrySet()) {
            int maxNum = getMaxSize(entry.getKey());
            RunLog.d("Noah-Insurance", "triggerMaxSizeChange slotKey: " + entry.getKey() + " , maxNum: " + maxNum);

            List<BaseAdnAdapter> caches = entry.getValue();
            // Lists within their limit are left alone; larger ones are cut from the tail exactly
            // as cacheAds does.
            if (caches.size() <= maxNum) {
                RunLog.d("Noah-Insurance", "triggerMaxSizeChange slotKey: " + entry.getKey() + " , caches size is less than maxNum, do nothing");
                continue;
            }
            List<BaseAdnAdapter> invalidAds = new ArrayList<>();
            while (caches.size() > maxNum) {
                BaseAdnAdapter removed = caches.remove(caches.size() - 1);
                destroyAd(removed);
                invalidAds.add(removed);
            }
            // 移除多余的缓存
            if (!CollectionUtil.isEmpty(invalidAds)) {
                CacheReporter.reportOversizeAdapters(invalidAds, maxNum);
            }
        }
    }


    @Override
    public List<BaseAdnAdapter> copyAds(AdRequest request, Integer count, List<String> excludeAdnIds) {
        List<BaseAdnAdapter> ads = adsBySlot.get(request.getSlotKey());
        return ads != null ? new ArrayList<>(ads) : null;
    }

    @Override
    public synchronized List<CachedAd<T>> fetchAds(String slotKey, Integer count, List<String> excludeAdnIds) {
        List<BaseAdnAdapter> ads = adsBySlot.get(slotKey);
        List<CachedAd<T>> result = new ArrayList<>();
        if (!CollectionUtil.isEmpty(ads)) {
            // A null count means no limit. A count of 0 or less gives an empty result, and with 5
            // adapters and a count of 3 the limit is 3.
            Integer takeAmount = null;
            if (count != null) {
                takeAmount = Math.min(ads.size(), count);
            }
            if (takeAmount == null || takeAmount > 0) {
                for (BaseAdnAdapter ad : ads) {
                    // Excluded adn ids are skipped and do not count toward the limit.
                    if (excludeAdnIds != null
                            && excludeAdnIds.contains(ad.getAdnInfo().getAdnIdString())) {
                        continue;
                    }
                    // Wraps the adapter without removing it from the list; null wrappers are
                    // dropped and do not count.
                    CachedAd<T> fetchedAd = AdCacheHelper.createCachedAd(null, ad, -1);
                    if (fetchedAd != null) {
                        result.add(fetchedAd);
                    }
                    if (takeAmount != null && result.size() >= takeAmount) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public synchronized void removeExpiredAds(int slotType) {
        // Each slot's removed adapters map to the number that survived, so a slot with 4 adapters
        // and 1 removed contributes the count 3.
        Map<List<BaseAdnAdapter>, Integer> result = new HashMap<>(4);
        for (Map.Entry<String, List<BaseAdnAdapter>> entry : adsBySlot.entrySet()) {
            List<BaseAdnAdapter> invalidAds = new ArrayList<>();
            List<BaseAdnAdapter> ads = entry.getValue();
            int sizeBeforeRemove = ads.size();
            Iterator<BaseAdnAdapter> adsIterator = ads.iterator();
            while (adsIterator.hasNext()) {
                BaseAdnAdapter ad = adsIterator.next();
                String cacheStatus = getCacheStatus(ad);
                // Any status other than "2" removes and destroys the adapter, e.g. shown, below
                // floor, too close to expiry, or without a live activity.
                if (!"2".equals(cacheStatus)) {
                    adsIterator.remove();
                    invalidAds.add(ad);
                    destroyAd(ad);
                    RunLog.i("Noah-Insurance", "removeExpireAd: pid = " + ad.getAdnInfo().getPlacementId());
                }
            }
            result.put(invalidAds, sizeBeforeRemove - invalidAds.size());
        }
        // Reported on every sweep, even when nothing was removed.
        CacheReporter.reportExpiredAdapters(result);
    }


    /**
     * Null is ignored, and destroy failures are logged rather than thrown, so one bad adapter
     * cannot abort the removal loops.
     */
    private void destroyAd(BaseAdnAdapter ad) {
        if (ad != null) {
            try {
                ad.destroy();
            } catch (Throwable e) {
                RunLog.e("Noah-Insurance", "callDestroyIfNeed error: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Status codes: "6" for null or no live activity, "5" for shown, "4" for below floor, "3" for
     * too little remaining time, and "2" for usable.
     */
    private static String getCacheStatus(BaseAdnAdapter adapter) {
        String status = "6";
        if (adapter != null) {
            // A shown adapter is rejected before any activity, price or time check.
            if (adapter.isShown()) {
                status = "5";
            } else {
                WeakReference<Activity> activityRef = adapter.getEngine().getActivityRef();
                // Without a live activity the status stays "6".
                if (activityRef != null && activityRef.get() != null) {

                    // 价格低于底价时不可复用
                    if (adapter.getAdObject().getPrice() < adapter.getAdObject().getFloorPrice()) {
                        RunLog.i("Noah-Insurance", "insurance cache error by floor price: "
                                + adapter.getAdnInfo().getAdnId() + " " + adapter.getAdnInfo().getPlacementId());
                        return "4";
                    }
                    long validDuration = AdCacheHelper.getExpireDuration(adapter.getAdObject()); // 广告的有效时间
                    long useDuration = adapter.getAdObject().getCacheExpireTime();
                    // Remaining time is the valid duration minus the time elapsed since the stored
                    // timestamp. A 1,800,000 ms validity cached 600,000 ms ago leaves 1,200,000
                    // ms, which gives "2" when the minimum is 300,000 ms.
                    long actualDura = validDuration - (System.currentTimeMillis() - useDuration);
                    if (actualDura >= AdCacheHelper.getMinRemainingTime(adapter.getAdObject())) {
                        status = "2";
                    } else {
                        status = "3";
                    }
                }
            }
        }
        return status;
    }

}
