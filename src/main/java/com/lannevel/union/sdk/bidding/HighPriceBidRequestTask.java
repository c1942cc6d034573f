/*
 * Requests every waterfall entry from the top down to a computed layer at the same time. Loaded
 * reward and full-screen ads go into UnionAdLoader.highestRewardCache and highestFullScreenCache,
 * and each list is re-sorted after every insert. BiddingCacheManager.getHighOffset picks the depth
 * from the start time and the list. On a run with isRetry false, the reward outcome triggers
 * scheduleHighPriceRetry: a load passes the loaded cpm, and a failure passes "0". A run with
 * isRetry true schedules nothing from this class.
 */
package com.lannevel.union.sdk.bidding;

import android.text.TextUtils;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 高价请求：选取瀑布流顶部到指定层级的所有 so 进行请求，结果存入缓存
 */
final class HighPriceBidRequestTask implements Runnable {
    final UnionAdLoader cacheManager;
    final UnionAdSlot slot;
    /**
     * Passed to getHighOffset to choose how far down the waterfall this run reaches.
     */
    final long startTime;
    /**
     * Decides whether the reward callbacks schedule a follow-up request.
     */
    final boolean isRetry;

    HighPriceBidRequestTask(UnionAdLoader manager, UnionAdSlot unionAdSlot, long timeLong, boolean retry) {
        cacheManager = manager;
        slot = unionAdSlot;
        startTime = timeLong;
        isRetry = retry;
    }

    @Override
    public final void run() {
        final List wfList = WfListProvider.getFinalWfSoList(slot.getSlotId());
        // Same gate as the bidding round: the list must be non-empty and its first entry must have
        // a non-empty si.
        boolean isWfReq = wfList == null || wfList.size() == 0 || TextUtils.isEmpty(((AdSetting.Data.As.Wf.So) wfList.get(0)).getSi()) ? false : true;
        BLogger.d("UAD_FIVE", "高价请求：isWfReq " + isWfReq);
        if (isWfReq) {
            // 瀑布流排序下，获取进行高价请求的最低层级
            int highestOffset = BiddingCacheManager.getHighOffset(startTime, wfList);
            BLogger.d("UAD_FIVE", "从顶部到第" + highestOffset + "层进行高价请求");
            // A negative offset means no layer qualifies, so nothing is requested and no retry is
            // scheduled.
            if (highestOffset < 0) {
                return;
            }
            if (highestOffset + 1 > wfList.size()) {
                // 层级超出列表长度时取最后一层
                highestOffset = wfList.size() - 1;
            }
            // 从 wf 瀑布流中取出 [0, highestOffset] 的 so，存到 highList 里进行请求
            CopyOnWriteArrayList highList = new CopyOnWriteArrayList();
            // The loop takes highestOffset + 1 entries in waterfall order. An offset of 2 requests
            // entries 0, 1 and 2; an offset of 7 on a 5-entry list is clamped to 4 and takes all
            // five.
            for (int i = 0; i < highestOffset + 1; i++) {
                highList.add((AdSetting.Data.As.Wf.So) wfList.get(i));
            }

            BLogger.d("UAD_FIVE", "高价 isRetry=" + isRetry + " slotId=" + slot.getSlotId() + " wfList.size= " + highList.size());
            UnionAdLoader.requestWfRewardConcurrently(cacheManager, highList, slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                @Override
                public final void onError(int i, String s) {
                    BLogger.e("UAD_FIVE", "高价 缓存激励视频失败: " + s + " 是否进行重试" + (!isRetry));
                    // After a failure, a first run schedules the retry with "0" as the price.
                    if (!isRetry) {
                        UnionAdLoader.scheduleHighPriceRetry(cacheManager, slot.getSlotId(), true, "0");
                    }
                }

                @Override
                public final void onLoad(UnionRewardVideoAd unionRewardVideoAd) {
                    try {
                        BLogger.e("UAD_FIVE", Thread.currentThread().getName() + " 高价 slotId=" + slot.getSlotId() + " 缓存激励视频成功" + " cpm=" + unionRewardVideoAd.getCpm() + " wfSort=" + unionRewardVideoAd.getWfSort() + " unitId=" + unionRewardVideoAd.getAdInfo().unitId);
                        // Each load is appended and the list re-sorted with ComparatorSort, so the
                        // cached order is always the comparator's order.
                        if (UnionAdLoader.highestRewardCache.containsKey(slot.getSlotId())) {
                            UnionAdLoader.highestRewardCache.get(slot.getSlotId()).add(unionRewardVideoAd);
                            Collections.sort(UnionAdLoader.highestRewardCache.get(slot.getSlotId()), new ComparatorSort());
                        } else {
                            List<UnionRewardVideoAd> temp = new ArrayList<>();
                            temp.add(unionRewardVideoAd);
                            UnionAdLoader.highestRewardCache.put(slot.getSlotId(), temp);
                        }
                        BLogger.d("UAD_FIVE", "高价 瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.highestRewardCache.get(slot.getSlotId()).size());
                        BLogger.d("UAD_FIVE", "高价 缓存成功 是否进行重试 " + (!isRetry));
                        // The retry is scheduled only after the cache update; if anything earlier
                        // in this block throws, the catch only logs and no retry is scheduled.
                        if (!isRetry) {
                            UnionAdLoader.scheduleHighPriceRetry(cacheManager, slot.getSlotId(), true, unionRewardVideoAd.getCpm());
                        }
                    } catch (Exception e) {
                        BLogger.e("UAD_FIVE", "高价 isRetry=" + isRetry + " 激励视频缓存异常: " + e.getMessage());

                    }
                }
            }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                @Override
                public final void onError(int i, String s) {
                    // A full-screen failure only logs: the cache is not touched and no retry
                    // follows.
                    BLogger.e("UAD_FIVE", "高价 缓存全屏视频失败: " + s);
                }

                @Override
                public final void onLoad(UnionFullScreenVideoAd unionFullScreenVideoAd) {
                    try {
                        BLogger.e("UAD_FIVE", "高价 缓存全屏视频成功 cpm=" + unionFullScreenVideoAd.getCpm());
                        // Same append-and-sort pattern as the reward cache, using
                        // FullComparatorSort.
                        if (UnionAdLoader.highestFullScreenCache.containsKey(slot.getSlotId())) {
                            UnionAdLoader.highestFullScreenCache.get(slot.getSlotId()).add(unionFullScreenVideoAd);
                            Collections.sort(UnionAdLoader.highestFullScreenCache.get(slot.getSlotId()), new FullComparatorSort());
                        } else {
                            List<UnionFullScreenVideoAd> temp = new ArrayList<>();
                            temp.add(unionFullScreenVideoAd);
                            UnionAdLoader.highestFullScreenCache.put(slot.getSlotId(), temp);
                        }
                        BLogger.d("UAD_FIVE", "高价 瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.highestFullScreenCache.get(slot.getSlotId()).size());
                        BLogger.d("UAD_FIVE", "高价 wfSoList.size= " + wfList.size());
                    } catch (Exception e) {
                        // Exceptions are only logged, so whatever was cached before the failure
                        // stays.
                        BLogger.e("UAD_FIVE", "高价 全屏视频缓存异常: " + e.getMessage());

                    }

                }
            });
        }
    }
}
