/*
 * Keeps cached ads in memory as per-pid lists held in the inherited cacheMap, and purges expired
 * entries before most reads. filterAds merges new valid ads into a pid's list, sorts it and trims
 * it to a cap. It returns the previously cached ads that were pushed out. getAdData consumes ads
 * from the head of a list, while getAdsForSlot, peekFirstAd, pickAds and offerAd read without
 * removing anything.
 */
package com.elravo.sdk.business.cache;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryAdCache<T> extends BaseAdCache<T> {

    public MemoryAdCache(int cacheType) {
        super(cacheType);
    }

    @Override
    public synchronized List<T> getAdData(String pid, int num) {
        List<T> retAds = new ArrayList<>();
        removeExpiredAds(1);
        List<CachedAd<T>> cacheAdList = cacheMap.get(pid);
        if (cacheAdList == null || cacheAdList.isEmpty()) {
            return new ArrayList<>();
        }

        num = Math.min(num, cacheAdList.size());
        for (int i = 0; i < num; i++) {
            CachedAd<T> cacheAd = cacheAdList.remove(0);// 从0开始取
            T tempAd = cacheAd.getAd();
            retAds.add(tempAd);
        }
        return retAds;
    }

    @Override
    public synchronized List<CachedAd<T>> filterAds(List<CachedAd<T>> ads) {
        if (ads == null || ads.isEmpty()) {
            return new ArrayList<>();
        }
        // All ads are taken to share the first ad's pid, and the first ad's display type serves as
        // the cap for that pid's list.
        String pid = ads.get(0).getPid();
        int maxNum = ads.get(0).getDisplayType();

        removeExpiredAds(2);
        List<CachedAd<T>> cacheAdList = cacheMap.get(pid);
        if (cacheAdList == null) {
            cacheAdList = new ArrayList<>();
            cacheMap.put(pid, cacheAdList);
        }
        // Snapshot of the entries cached before this call, used later to find which of them were
        // displaced.
        List<CachedAd<T>> latestCacheList = new ArrayList<>();
        latestCacheList.addAll(cacheAdList);
        for (CachedAd<T> ad : ads) {
            if (cacheAdList.contains(ad)) {// 过滤掉已缓存的广告
                continue;
            }
            // Valid new ads are recycled with false and get rank 2. Invalid ones get rank -1 and
            // are recycled with true unless they are top bids.
            if (isAdValid(ad)) {
                ad.recycle(false);
                ad.setRankInfo(2);
                cacheAdList.add(ad);
            } else {
                ad.setRankInfo(-1);
                if (!ad.isTopBid()) {
                    ad.recycle(true);
                }

            }
        }
        // 排序，数量限制，剔除过多缓存的广告
        SspFetchAdExecutor.sort(cacheAdList);
        List<CachedAd<T>> needRecycleCacheAdList = new ArrayList<>();

        // After sorting, entries beyond maxNum are cut from the tail. Example: maxNum 2, cached
        // [A], new B and C: the lowest-ranked of the three is removed.
        while (cacheAdList.size() > maxNum) {
            CachedAd<T> ad = cacheAdList.remove(cacheAdList.size() - 1);// 剔除排序后末尾的广告
            needRecycleCacheAdList.add(ad);
        }

        // Only old entries missing from the final list are returned. New ads that were trimmed at
        // once show up in the oversize report but not here. Example: old [A, B], new C ranking
        // highest, maxNum 2, and B ranked last returns [B].
        List<CachedAd<T>> replaceCacheAdList = new ArrayList<>();
        for (CachedAd<T> ad : latestCacheList) {
            if (!cacheAdList.contains(ad)) {
                replaceCacheAdList.add(ad);// 被替换出缓存的广告
            }
        }

        if (!CollectionUtil.isEmpty(needRecycleCacheAdList)) {
            CacheReporter.reportOversizeAds(cacheType, needRecycleCacheAdList, maxNum);
        }
        RunLog.i("Noah-Cache", "cacheAd: pid = " + pid + " maxNum = " + maxNum
                + " cache size = " + cacheAdList.size() + " replace size = " + replaceCacheAdList.size());
        return replaceCacheAdList;
    }

    @Override
    public CachedAd<T> peekFirstAd(String pid) {

        // Works on the copy from getAdsForSlot; index 0 is the head of the list as sorted by
        // filterAds.
        List<CachedAd<T>> tCacheAds = getAdsForSlot(pid);
        if (tCacheAds != null && !tCacheAds.isEmpty()) {
            return tCacheAds.get(0);
        }
        return null;
    }

    @Override
    public synchronized List<CachedAd<T>> getAdsForSlot(String pid) {
        removeExpiredAds(3);
        List<CachedAd<T>> cacheAdList = cacheMap.get(pid);
        List<CachedAd<T>> ret = new ArrayList<>();
        if (cacheAdList != null) {
            ret.addAll(cacheAdList);
        }
        return ret;
    }

    @Override
    public int countAds(String pid, int displayType) {
        removeExpiredAds(4);
        List<CachedAd<T>> cacheAdList = cacheMap.get(pid);
        if (cacheAdList != null) {
            int num = displayType - cacheAdList.size();
            RunLog.i("Noah-Cache", "getNeedIncreaseNum: pid = " + pid + " need num = " + num);
            return num;
        } else {
            RunLog.i("Noah-Cache", "getNeedIncreaseNum: pid = " + pid + " need num = " + displayType);
            return displayType;
        }
    }

    @Override
    public synchronized List<CachedAd<T>> pickAds(int maxNum, List<String> filterAdnIds) {
        // Returns null rather than an empty list when the map is empty.
        if (CollectionUtil.isMapEmpty(cacheMap)) {
            return null;
        }

        List<CachedAd<T>> cacheAds = new ArrayList<>();

        Set<Map.Entry<String, List<CachedAd<T>>>> cacheAdEntrySet = cacheMap.entrySet();
        for (Map.Entry<String, List<CachedAd<T>>> adListEntry : cacheAdEntrySet) {

            List<CachedAd<T>> cachedAds = adListEntry.getValue();
            if (CollectionUtil.isEmpty(cachedAds)) {
                continue;
            }

            // Walks each pid's list and skips invalid ads, duplicates, and ads whose adn id
            // (compared as a string) is filtered out. It stops once maxNum ads are collected and
            // removes nothing from the cache; maxNum 0 returns an empty list.
            for (CachedAd<T> tCachedAd : cachedAds) {
                if (!isAdValid(tCachedAd)) {
                    continue;
                }

                if (cacheAds.contains(tCachedAd)) {
                    continue;
                }
                if (!CollectionUtil.isEmpty(filterAdnIds) && filterAdnIds.contains("" + tCachedAd.getAdnId())) {
                    continue;
                }
                if (cacheAds.size() >= maxNum) {
                    return cacheAds;
                }
                cacheAds.add(tCachedAd);
            }
        }

        return cacheAds;
    }

    @Override
    public boolean offerAd(CachedAd<T> ad) {
        if (ad == null) {
            return false;
        }

        // Only a membership check: true when the ad is already in its pid's list. Nothing is
        // added.
        List<CachedAd<T>> cacheAdList = cacheMap.get(ad.getPid());
        return cacheAdList != null && cacheAdList.contains(ad);
    }

}
