/*
 * Provides the shared state and default behaviour for slot-keyed ad caches: a map from slot key to
 * a list of cached ads, a type tag used in reports, and a size rate. Most interface methods return
 * empty lists, zero, null or false, so subclasses override only what they need. The class itself
 * supplies the validity rule, the sweep that drops invalid ads and reports them through
 * CacheReporter, and the per-slot maximum size scaled by the rate.
 */
package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.stats.wa.WaStatsHelper;

public abstract class BaseAdCache<T> implements AdCache<T> {

    /**
     * Multiplier that applySizeRate applies to each slot's configured maximum; the default 1.0
     * keeps the configured value unchanged.
     */
    protected float sizeRate = 1.0f;
    /**
     * Slot key to cached ads; each list is edited in place by the sweep and by subclasses.
     */
    protected final Map<String, List<CachedAd<T>>> cacheMap;
    /**
     * Passed to every report; only type 2 also sends the removal count to WaStatsHelper.
     */
    protected final int cacheType;

    public BaseAdCache(int cacheType) {
        this.cacheMap = new HashMap<>();
        this.cacheType = cacheType;
    }

    @Override
    public List<T> getAdData(String slotKey, int count) {
        return new ArrayList<>();
    }

    @Override
    public List<BaseAdnAdapter> takeValidAds(AdRequest adRequest, int count) {
        return new ArrayList<>();
    }

    @Override
    public List<BaseAdnAdapter> takeAds(AdRequest context, int count, List<String> sharedSlot) {
        return new ArrayList<>();
    }

    @Override
    public void cacheAds(List<BaseAdnAdapter> list, int rankInfo) {

    }

    @Override
    public List<CachedAd<T>> fetchAds(String slotKey, Integer count, List<String> excludeNetworkIds) {
        return new ArrayList<>();
    }

    @Override
    public List<BaseAdnAdapter> copyAds(AdRequest context, Integer count, List<String> excludeNetworkIds) {
        return new ArrayList<>();
    }

    @Override
    public JSONObject getStatsJson() {
        return new JSONObject();
    }

    @Override
    public boolean offerAd(CachedAd<T> ad) {
        return false;
    }

    @Override
    public List<CachedAd<T>> filterAds(List<CachedAd<T>> ads) {
        return new ArrayList<>();
    }

    @Override
    public void changeMaxSize(float rate) {
        this.sizeRate = rate;
    }

    @Override
    public synchronized List<CachedAd<T>> getAdsForSlot(String slotKey) {
        return new ArrayList<>();
    }

    @Override
    public synchronized void removeExpiredAds(int from) {
        // Keys are the lists of ads removed from each slot and values are the counts left in those
        // slots; because list keys compare by content, all slots with no removals share one
        // empty-list key, which the reporter skips.
        Map<List<CachedAd<T>>, Integer> expireMap = new HashMap<>(4);
        int expiredCount = 0;
        for (Map.Entry<String, List<CachedAd<T>>> entry : cacheMap.entrySet()) {
            List<CachedAd<T>> expiredAds = new ArrayList<>();
            List<CachedAd<T>> list = entry.getValue();
            int originCount = list.size();
            // Removing through the iterator lets the slot list shrink during the walk without a
            // ConcurrentModificationException.
            Iterator<CachedAd<T>> iterator = list.iterator();
            while (iterator.hasNext()) {
                CachedAd<T> ad = iterator.next();
                if (!isAdValid(ad)) {
                    iterator.remove();
                    expiredAds.add(ad);
                    // Each dropped ad gets rank -1 and recycle(true), the same treatment
                    // putToCache and changeMaxSize give to the ads they evict.
                    ad.setRankInfo(-1);
                    ad.recycle(true);
                    expiredCount++;
                    RunLog.i("Noah-Cache", cacheType + " removeExpireAd: " + "slot = + " + ad.getSlotKey() + " pid = " + ad.getPid());
                }
            }
            // Example: a slot with 5 ads of which 2 are invalid records those 2 with a remaining
            // count of 3.
            expireMap.put(expiredAds, originCount - expiredAds.size());
        }
        CacheReporter.reportExpiredAds(cacheType, expireMap);
        // The counter spans all slots, so one stats call covers the whole sweep.
        if (expiredCount > 0 && cacheType == 2) {
            WaStatsHelper.reportAdRemove(from, expiredCount);
        }
    }

    // True when the slot has cached ads and none of them is valid any more.
    @Override
    public synchronized boolean isSlotFull(String slotKey) {
        List<CachedAd<T>> cacheAds = cacheMap.get(slotKey);
        if (cacheAds == null || cacheAds.isEmpty()) {
            return false;
        }
        int total = cacheAds.size();
        int countExpired = 0;
        for (CachedAd<T> ad : cacheAds) {
            if (!isAdValid(ad)) {
                countExpired++;
            }
        }
        // Example: 3 cached ads with 3 invalid gives true; 3 cached ads with 2 invalid gives
        // false.
        return countExpired >= total;
    }

    @Override
    public List<CachedAd<T>> pickAds(int count, List<String> sharedSlot) {
        return new ArrayList<>();
    }

    @Override
    public CachedAd<T> peekFirstAd(String slotKey) {
        return null;
    }

    @Override
    public int countAds(String slotKey, int type) {
        return 0;
    }

    protected boolean isAdValid(CachedAd<T> ad) {
        // An ad is valid only when it is not expired, has won and is not a top bid, so an
        // unexpired winning top-bid ad is invalid; a null entry counts as valid, so the sweep
        // never removes it.
        return ad == null || (!ad.isExpired() && ad.isWon() && !ad.isTopBid());
    }

    @Override
    public int getCacheSize(String slotKey) {
        return 0;
    }

    protected int getMaxSize(String slotKey) {
        // Reads the slot's configured count, 25 when unset, then scales it; with rate 0.5, a value
        // of 25 becomes 12.
        int oldMaxNum = AdContextProvider.getAdContext().getSdkConfig().getSlotIntConfig(slotKey, "noah_extrapool_admaxcount", 25);
        int newMaxNum = applySizeRate(oldMaxNum);
        RunLog.d("Noah-Insurance", "getMaxSize slotKey: " + slotKey + " , oldMaxNum = " + oldMaxNum + " ,newMaxNum: " + newMaxNum);
        return newMaxNum;
    }

    // Scales a positive size by the current rate, never going below 1.
    protected int applySizeRate(int oldNum) {
        if (oldNum > 0) {
            // The cast truncates: 25 * 0.5 gives 12, and 3 * 0.2 gives 0, which the next check
            // raises to 1; zero or negative inputs are returned unchanged.
            oldNum = (int) (oldNum * sizeRate);
            if (oldNum <= 0) {
                oldNum = 1;
            }
        }
        return oldNum;
    }
}
