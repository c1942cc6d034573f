/*
 * Handles the reward-video result of one request from NewBiddingRequestTask. A loaded ad is
 * flagged as bidding and cached in UnionAdLoader.rewardOtherCache, a slot-keyed map separate from
 * the older flow's rewardWfCache, and its slot's list is sorted with ComparatorSort after each
 * insert. For a non-retry task the ad's cpm is then passed to UnionAdLoader.scheduleHighPriceRetry
 * with the task's loader. Failures only log.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class NewBiddingRewardVideoCacheListener implements
    UnionRewardVideoAd.UnionRewardVideoAdListener {

  /**
   * Provides the retry flag and the loader that is passed on to scheduleHighPriceRetry.
   */
  final NewBiddingRequestTask task;
  final UnionAdSlot slot;

  NewBiddingRewardVideoCacheListener(NewBiddingRequestTask task, UnionAdSlot slot) {
    this.task = task;
    this.slot = slot;
  }

  @Override
  public final void onError(int code, String message) {
    // A load failure is logged with its slot id, and nothing is cached or scheduled.
    BLogger.e("UAD_BIDDING_NEW_LOG", slot.getSlotId() + ":bidding缓存激励视频失败: " + message);
  }

  @Override
  public final void onLoad(UnionRewardVideoAd ad) {
    try {
      BLogger.e("UAD_BIDDING_NEW_LOG", ((task.retry) ? Thread.currentThread().getName()
          + " slotId=" + slot.getSlotId() + " 重试缓存bidding激励视频成功 cpm=" + ad.getCpm()
          + " unitId=" + (ad.getAdInfo() != null ? ad.getAdInfo().unitId : null) : Thread.currentThread().getName() + " slotId="
          + slot.getSlotId() + " 缓存bidding激励视频成功 cpm=" + ad.getCpm() + " unitId=" + (ad
          .getAdInfo() != null ? ad.getAdInfo().unitId : null)));
      // The bidding flag is set before caching, so the cached entry already carries it. An ad with
      // no info is cached without the flag.
      if (ad.getAdInfo() != null) {
        ad.getAdInfo().bidding = true;
      }
      // A slot already in the map gets the ad appended and its list re-sorted. Otherwise a
      // one-element list is stored.
      if (UnionAdLoader.rewardOtherCache.containsKey(slot.getSlotId())) {
        UnionAdLoader.rewardOtherCache.get(slot.getSlotId()).add(ad);
        Collections.sort(UnionAdLoader.rewardOtherCache.get(slot.getSlotId()), new ComparatorSort());
      } else {
        List<UnionRewardVideoAd> list = new ArrayList<>();
        list.add(ad);
        UnionAdLoader.rewardOtherCache.put(slot.getSlotId(), list);
      }
      if (!task.retry) { //重试的不打
        // This runs only after the ad is cached, and retry tasks skip it.
        UnionAdLoader.scheduleHighPriceRetry(task.cacheManager, slot.getSlotId(), false, ad.getCpm());
      }
      if (task.retry) {
        BLogger.d("UAD_BIDDING_NEW_LOG",
            "bidding新队列激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.rewardOtherCache
                .get(slot.getSlotId()).size());
      } else {
        BLogger.d("UAD_BIDDING_NEW_LOG",
            "bidding新队列激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.rewardOtherCache
                .get(slot.getSlotId()).size());
      }
    } catch (Exception e) {
      // Exceptions are swallowed after logging, so the calling loader never sees them.
      BLogger.e("UAD_BIDDING_NEW_LOG", "bidding新队列激励视频缓存异常: " + e.getMessage());
    }
  }
}
