/*
 * Keeps ads per slot in memory as CachedAd entries and turns them back into network adapters when
 * a request takes them. cacheAds wraps each incoming adapter and feeds it through putToCache,
 * which sweeps invalid ads, drops duplicate and invalid arrivals, sorts each touched slot and
 * trims its tail to the configured maximum. takeValidAds and takeAds sweep first, then convert
 * cached ads with toAdAdapter and remove the ones that pass FetchAdChecker; takeAds can also
 * borrow ads of enabled placements from shared slots and put back the unused ones. fetchAds and
 * copyAds read without removing anything, and every method that changes the map is synchronized on
 * the instance.
 */
package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdChecker;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

public class MemoryAdCache2<T> extends BaseAdCache<T> {

    public MemoryAdCache2(int cacheType) {
        super(cacheType);
    }

    @Override
    public synchronized List<BaseAdnAdapter> takeValidAds(AdRequest adRequest, int count) {
        // Sweeping first with from = 1 keeps invalid ads out of the result; putToCache uses 2 for
        // its own sweep.
        removeExpiredAds(1);
        List<CachedAd<T>> cacheAds = cacheMap.get(adRequest.getSlotKey());
        if (cacheAds == null || cacheAds.isEmpty()) {
            return new ArrayList<>();
        }
        List<BaseAdnAdapter> result = new ArrayList<>();
        Iterator<CachedAd<T>> iterator = cacheAds.iterator();
        while (iterator.hasNext()) {
            CachedAd<T> ad = iterator.next();
            // Ads that fail to convert or are filtered stay in the slot for later requests; only
            // passing ads are removed.
            BaseAdnAdapter adapter = toAdAdapter(ad, adRequest);
            if (adapter != null && !FetchAdChecker.isFiltered(adRequest, adapter)) {
                iterator.remove();
                // An adapter equal to one already taken is still removed from the cache but is not
                // added twice.
                if (!result.contains(adapter)) {
                    result.add(adapter);
                    RunLog.d("Noah-Insurance", "get ad from exload cache, slotKey = " + adRequest.getSlotKey() + " ,adnId: " + adapter.getAdnInfo().getAdnId() +
                            " ,adid: " + adapter.getAdObject().getAssetId() + " ,is from reuse: " + adapter.getAdObject().isFromReuse() + " ,title: " + adapter.getAdObject().getTitle()
                            + " ,desc: " + adapter.getAdObject().getDescription());
                }
            }
            // The check runs after each ad, so a count of zero or less still takes at most one ad.
            if (result.size() >= count) {
                break;
            }
        }
        return result;
    }

    @Override
    public synchronized List<BaseAdnAdapter> takeAds(AdRequest context, int count, List<String> sharedSlot) {
        removeExpiredAds(1);

        List<BaseAdnAdapter> result = new ArrayList<>();
        // Holds ads pulled out of shared slots; whatever is still here at the end is put back.
        List<CachedAd<T>> share = new ArrayList<>();

        Set<String> sharePids = collectSharedPids(sharedSlot);

        // A placement id is borrowed only if InsuranceSender.isPlacementEnabled accepts it for the
        // requesting slot's exload list; otherwise its ads stay where they are.
        if (!sharePids.isEmpty()) {
            JSONArray exloadSlots = context.getAdContext().getSdkConfig().getExloadSlots(context.getSlotKey());
            for (String pid : sharePids) {
                RunLog.i("Noah-Insurance", context.getSlotKey() + " query pid: " + pid);
                if (InsuranceSender.isPlacementEnabled(pid, exloadSlots)) {
                    for (String slot : sharedSlot) {
                        // pollPidAds removes every ad of that placement from the shared slot, so
                        // borrowed ads are out of their slot until they are taken or put back.
                        List<CachedAd<T>> list = pollPidAds(slot, pid);
                        if (list != null && !list.isEmpty()) {
                            RunLog.i("Noah-Insurance", context.getSlotKey() + " poll shared ads shared slot = " + slot + " select pid = " + pid + " select size = " + list.size());
                            share.addAll(list);
                        }
                    }

                }
            }
        }

        // Borrowed and own ads are merged and sorted together, so a shared ad can come before the
        // slot's own ones.
        List<CachedAd> valid = new ArrayList<>(share);
        List<CachedAd<T>> origin = cacheMap.get(context.getSlotKey());
        if (origin != null) {
            valid.addAll(origin);
        }

        SspFetchAdExecutor.sort(valid);
        for (CachedAd<T> ad : valid) {
            BaseAdnAdapter adapter = toAdAdapter(ad, context);
            if (adapter != null && !FetchAdChecker.isFiltered(context, adapter)) {
                // A taken ad is removed from whichever list it came from; removing it from the
                // other list has no effect.
                if (origin != null) {
                    origin.remove(ad);
                }
                boolean isShared = share.contains(ad);
                share.remove(ad);
                // As in takeValidAds, a duplicate adapter leaves both lists but is not added
                // again, so it is also not put back.
                if (!result.contains(adapter)) {
                    result.add(adapter);
                    RunLog.d("Noah-Insurance", "get ad from exload cache with shared slots, slotKey = " + context.getSlotKey() +
                            " ,adnId: " + adapter.getAdnInfo().getAdnId() +
                            " ,adid: " + adapter.getAdObject().getAssetId() +
                            " ,is from reuse: " + adapter.getAdObject().isFromReuse() +
                            " is from share: " + isShared +
                            ", title: " + adapter.getAdObject().getTitle() +
                            " ,desc: " + adapter.getAdObject().getDescription());
                }
            }
            if (result.size() >= count) {
                break;
            }
        }

        for (CachedAd ad : share) {
            RunLog.i("Noah-Insurance", context.getSlotKey() + " recyle shared ad origin slot = " + ad.getSlotKey() + " adnId = " + ad.getAdnId() + " pid = " + ad.getPid());
        }

        // shared ads that were not taken go back to their own slots
        putToCache(share);
        return result;
    }

    private Set<String> collectSharedPids(List<String> sharedSlots) {
        // Gathers the distinct placement ids of all ads cached under the shared slots; a slot with
        // no list, or an empty one, adds nothing.
        Set<String> pids = new HashSet<>();
        for (String slot : sharedSlots) {
            List<CachedAd<T>> cacheAds = cacheMap.get(slot);
            if (cacheAds == null || cacheAds.isEmpty()) {
                continue;
            }
            for (CachedAd<T> ad : cacheAds) {
                pids.add(ad.getPid());
            }
        }
        return pids;
    }

    private List<CachedAd<T>> pollPidAds(String slotKey, String selectPid) {
        List<CachedAd<T>> cacheAds = cacheMap.get(slotKey);
        if (cacheAds == null || cacheAds.isEmpty()) {
            // Null rather than an empty list signals a missing or empty slot; takeAds checks for
            // both.
            return null;
        }
        List<CachedAd<T>> result = new ArrayList<>();
        Iterator<CachedAd<T>> iterator = cacheAds.iterator();
        while (iterator.hasNext()) {
            CachedAd<T> ad = iterator.next();
            if (ad.getPid().equals(selectPid)) {
                iterator.remove();
                result.add(ad);
            }
        }
        return result;
    }

    @Override
    public synchronized List<CachedAd<T>> fetchAds(String slotKey, Integer count, List<String> excludeNetworkIds) {
        List<CachedAd<T>> cacheAds = cacheMap.get(slotKey);
        if (cacheAds == null || cacheAds.isEmpty()) {
            return new ArrayList<>();
        }
        // A null count means no limit; otherwise the result is capped at the slot size, e.g. a
        // count of 10 on a slot of 4 gives at most 4.
        Integer realCount = count != null ? Math.min(cacheAds.size(), count) : null;
        if (realCount != null && realCount <= 0) {
            return new ArrayList<>();
        }
        List<CachedAd<T>> targets = new ArrayList<>();
        for (CachedAd<T> ad : cacheAds) {
            // Excluded ads do not count toward the cap; example: 5 ads, count 3, the second one
            // excluded, returns the first, third and fourth.
            if (excludeNetworkIds != null && excludeNetworkIds.contains(ad.getAdnIdString())) {
                continue;
            }
            targets.add(ad);
            if (realCount != null && targets.size() >= realCount) {
                break;
            }
        }
        // The returned entries are the cached objects themselves, and they stay in the slot.
        return targets;
    }

    @Override
    public List<BaseAdnAdapter> copyAds(AdRequest context, Integer count, List<String> excludeNetworkIds) {
        // The ads are read through fetchAds, so they stay cached; each is converted by a newly
        // created network instance for this request.
        List<CachedAd<T>> ads = fetchAds(context.getSlotKey(), count, excludeNetworkIds);
        if (ads == null || ads.isEmpty()) {
            return new ArrayList<>();
        }
        List<BaseAdnAdapter> adAdapters = new ArrayList<>();
        for (CachedAd<T> ad : ads) {
            adAdapters.add(toAdAdapter(ad, context));
        }
        return adAdapters;
    }

    @Override
    public synchronized void cacheAds(List<BaseAdnAdapter> list, int rankInfo) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (BaseAdnAdapter adapter : list) {
            // Each adapter goes in through its own putToCache call, so the sweep and trim run once
            // per adapter, and an earlier adapter in the list can be trimmed when a later one is
            // added.
            CachedAd<T> cachedAd = AdCacheHelper.createCachedAd(adapter.getEngine(), adapter, rankInfo);
            if (cachedAd != null) {
                List<CachedAd<T>> singleAd = new ArrayList<>();
                singleAd.add(cachedAd);
                putToCache(singleAd);
                // The status is read after putToCache has handled the ad and is stored on the ad
                // object under key 1154.
                adapter.getAdObject().put(1154, cachedAd.getCacheStatus());
            }
        }
    }

    // Groups the ads by slot, keeps the valid ones and trims every slot to its max size.
    private synchronized void putToCache(List<CachedAd<T>> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Sweeping first with from = 2 frees room before the size check counts the slot.
        removeExpiredAds(2);
        Map<String, List<CachedAd<T>>> cache = AdCacheHelper.groupBySlotKey(list);
        Iterator<Map.Entry<String, List<CachedAd<T>>>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<CachedAd<T>>> next = iterator.next();
            String slotKey = next.getKey();
            int max = getMaxSize(slotKey);
            List<CachedAd<T>> currentCacheList = cacheMap.get(slotKey);
            // A slot seen for the first time gets a new list, stored in the map before any ad is
            // added.
            if (currentCacheList == null) {
                currentCacheList = new ArrayList<>();
                cacheMap.put(slotKey, currentCacheList);
            }

            for (CachedAd<T> ad : next.getValue()) {
                if (ad == null) {
                    continue;
                }
                // Duplicates are found by identity of the wrapped ad, so a second wrapper around
                // the same ad is ignored.
                if (containsAd(currentCacheList, ad)) {
                    continue;
                }
                if (isAdValid(ad)) {
                    // Accepted ads get recycle(false) and rank 1, the opposite of the -1 and
                    // recycle(true) given to dropped ads.
                    ad.recycle(false);
                    ad.setRankInfo(1);
                    currentCacheList.add(ad);
                    RunLog.i("Noah-Insurance", "cache success " + " slotKey = " + slotKey +
                            " adnId = " + ad.getAdnId() + " pid = " + ad.getPid() + " code = " + ad.hashCode() + " price = " + ad.getPrice());
                } else {
                    ad.setRankInfo(-1);
                    // A rejected top-bid ad is ranked -1 but not recycled.
                    if (!ad.isTopBid()) {
                        ad.recycle(true);
                    }
                }
            }
            // Sorting before trimming makes the tail hold the ads that come last in
            // SspFetchAdExecutor's order; example: a max of 25 with 27 ads after adding drops the
            // last 2 and reports them with maxNum 25.
            SspFetchAdExecutor.sort(currentCacheList);
            List<CachedAd<T>> removedList = new ArrayList<>();
            while (currentCacheList.size() > max) {
                CachedAd removed = currentCacheList.remove(currentCacheList.size() - 1);
                removedList.add(removed);
                removed.setRankInfo(-1);
                removed.recycle(true);
            }
            if (!CollectionUtil.isEmpty(removedList)) {
                CacheReporter.reportOversizeAds(cacheType, removedList, max);
            }
            RunLog.i("Noah-Insurance", "cacheAd: slot = " + slotKey + " maxNum = " + max + " cache size = " + currentCacheList.size() + " over size = " + removedList.size());
        }
    }

    @Override
    public synchronized boolean isSlotFull(String slotKey) {
        // Always false here, replacing the base rule that a slot whose ads are all invalid is
        // full.
        return false;
    }

    @Override
    public int getCacheSize(String slotKey) {
        List<CachedAd<T>> result = cacheMap.get(slotKey);
        // Reads without the lock; a slot that was never cached reports 0.
        return result != null ? result.size() : 0;
    }

    @Override
    public synchronized JSONObject getStatsJson() {
        JSONObject json = new JSONObject();
        if (CollectionUtil.isMapEmpty(cacheMap)) {
            return json;
        }
        try {
            for (Map.Entry<String, List<CachedAd<T>>> entry : cacheMap.entrySet()) {
                // Maps each slot key to its current ad count, e.g. slotA to 3.
                json.put(entry.getKey(), entry.getValue().size());
            }
        } catch (Throwable throwable) {
            throwable.getStackTrace();
        }
        return json;
    }

    @Override
    public synchronized void changeMaxSize(float rate) {
        // The rate is stored first so that getMaxSize below already uses it.
        super.changeMaxSize(rate);
        if (CollectionUtil.isMapEmpty(cacheMap)) {
            return;
        }
        RunLog.d("Noah-Insurance", "on max size change rate = " + rate);
        Iterator<Map.Entry<String, List<CachedAd<T>>>> iterator = cacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<CachedAd<T>>> next = iterator.next();
            int maxNum = getMaxSize(next.getKey());
            RunLog.d("Noah-Insurance", "on max size change slotKey: " + next.getKey() + " , maxNum: " + maxNum);
            List<CachedAd<T>> caches = next.getValue();
            // Example: a configured 25 with rate 0.5 gives 12; a slot holding 20 ads loses its
            // last 8, and a slot holding 10 is left alone.
            if (caches.size() <= maxNum) {
                RunLog.d("Noah-Insurance", "on max size change slotKey: " + next.getKey() + " , caches size is less than maxNum, do nothing");
                continue;
            }
            List<CachedAd<T>> removedList = new ArrayList<>();
            // Lists keep the order set by putToCache's sort, since other methods only remove
            // entries, so the tail holds the ads that sort last.
            while (caches.size() > maxNum) {
                CachedAd removed = caches.remove(caches.size() - 1);
                removed.setRankInfo(-1);
                removed.recycle(true);
                removedList.add(removed);
            }
            if (!CollectionUtil.isEmpty(removedList)) {
                CacheReporter.reportOversizeAds(cacheType, removedList, maxNum);
            }
        }
    }

    private BaseAdnAdapter toAdAdapter(CachedAd<T> ad, AdRequest adRequest) {
        // Conversion needs network info for the request and a network instance built from it; if
        // either is missing, null is returned.
        AdnInfo adnInfo = AdCacheHelper.findAdnInfo(adRequest, ad);
        if (adnInfo != null) {
            BaseAdn adn = AdnCreator.createAdnInstance(adnInfo, adRequest);
            if (adn != null) {
                try {
                    adn.generateAdAdapterByAdEntity(ad);
                    List<BaseAdnAdapter> adAdapters = adn.getAdAdapters();
                    if (adAdapters != null && !adAdapters.isEmpty()) {
                        // Only the first generated adapter is used.
                        return adAdapters.get(0);
                    }
                } catch (Exception exception) {
                    // Exceptions from generation are swallowed and null is returned, which the
                    // take methods treat as an ad that cannot be used.
                    exception.getStackTrace();
                }
            }
        }
        return null;
    }

    private boolean containsAd(List<CachedAd<T>> list, CachedAd<T> target) {
        for (CachedAd<T> cachedAd : list) {
            // Compares the wrapped ads by reference, not by equals.
            if (cachedAd.getAd() == target.getAd()) {
                return true;
            }
        }
        return false;
    }
}
