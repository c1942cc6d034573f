/*
 * Receives the result of one bidding full-screen video request started by BiddingRequestTask. Each
 * loaded ad goes into the shared UnionAdLoader.fullScreenCache, which maps a slot id to a list of
 * ads kept sorted with FullComparatorSort. Failures are only logged and leave the cache as it was.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class BiddingFullScreenCacheListener implements UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {

  final BiddingRequestTask task;
  final UnionAdSlot slot;

  BiddingFullScreenCacheListener(BiddingRequestTask task, UnionAdSlot slot) {
    this.task = task;
    this.slot = slot;
  }

  @Override
  public final void onError(int code, String message) {
    // Only the message is logged. The error code is dropped, and no ad is added.
    BLogger.e("UAD_FULL_LOG", slot.getSlotId() + "缓存bidding全屏视频失败: " + message);
  }

  @Override
  public final void onLoad(UnionFullScreenVideoAd ad) {
    try {
      BLogger.d("UAD_FULL_LOG",
          slot.getSlotId() + "缓存bidding全屏视频成功 cpm=" + ad.getCpm() + " unitId:"
              + (ad.getAdInfo() != null ? ad.getAdInfo().unitId : null)
              + " source:" + (ad.getAdInfo() != null ? ad.getAdInfo().source : null));
      if (UnionAdLoader.fullScreenCache.containsKey(slot.getSlotId())) {
        // An existing list gets the new ad appended and is then re-sorted, so the order holds
        // after each insert. For example, a list of two ads becomes three, reordered by the
        // comparator.
        UnionAdLoader.fullScreenCache.get(slot.getSlotId()).add(ad);
        Collections.sort(UnionAdLoader.fullScreenCache.get(slot.getSlotId()), new FullComparatorSort());
      } else {
        // The first ad for a slot starts a one-element list, which needs no sort.
        List<UnionFullScreenVideoAd> list = new ArrayList<>();
        list.add(ad);
        UnionAdLoader.fullScreenCache.put(slot.getSlotId(), list);
      }
      BLogger.d("UAD_FULL_LOG",
          "bidding全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.fullScreenCache
              .get(slot.getSlotId()).size());
    } catch (Exception e) {
      // Exceptions are logged and not rethrown, so the loader's callback does not fail on them.
      BLogger.e("UAD_FULL_LOG", slot.getSlotId() + "bidding全屏视频缓存异常: " + e.getMessage());
    }
  }
}
