/*
 * Issues third-party bidding requests for a list of slot ids. For each slot it reads the slot's
 * Bso entries from the ADX manager and clears unmarked bidding ads from the reward and full-screen
 * caches. It then asks BiddingAdLoader for an ad for each entry. Results come back through a
 * reward-video listener and a full-screen listener, each tied to this task and to its own slot.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;

import java.util.List;

final class BiddingRequestTask implements Runnable {

  final UnionAdLoader cacheManager;
  /**
   * Raw list whose elements are cast to Long in run, so any other element type throws
   * ClassCastException there.
   */
  final List slotIds;
  final boolean retry;

  BiddingRequestTask(UnionAdLoader cacheManager, List slotIds) {
    this.cacheManager = cacheManager;
    this.slotIds = slotIds;
    retry = false;
  }

  @Override
  public final void run() {
    for (int i = 0; i < slotIds.size(); i++) {
      List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList((Long) slotIds.get(i));
      // Both cleanups run for every slot before its requests, even when the slot has no Bso
      // entries.
      RewardCacheUtil.removeUnmarkedBidding(((Long) slotIds.get(i)).longValue());
      RewardCacheUtil.removeUnmarkedFullBidding((Long) slotIds.get(i));
      if (null != bsoList && bsoList.size() > 0) {
        for (int j = 0; j < bsoList.size(); j++) {
          // A fresh slot with an ad count of one is built per entry. A slot with three entries
          // therefore sends three separate requests, each with its own pair of listeners.
          UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId((long) slotIds.get(i))
              .setAdCount(1).build();
          BLogger.d("UAD_BIDDING_LOG", (retry ? "发起第三方bidding竞价重试请求:slot_id="
              : "发起第三方bidding竞价请求:slot_id=") + slotIds.get(i));
          if (retry) {
            slot.setRty_cn(1);
          }
          BiddingAdLoader.getInstance()
              .loadBiddingAd(slot, bsoList.get(j), new BiddingRewardVideoCacheListener(this, slot),
                  new BiddingFullScreenCacheListener(this, slot));
        }
      }
    }
  }
}
