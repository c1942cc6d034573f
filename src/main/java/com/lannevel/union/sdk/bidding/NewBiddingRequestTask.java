/*
 * Starts a round of the new bidding flow for a list of slot ids. It first cancels any
 * BiddingRetryTimer held by the shared BiddingAdLoader. It starts a new countdown, reporting to
 * cacheManager's biddingTimeCallback, only while the loader's finishCount is below the configured
 * bmc. Then, for each slot, it clears unmarked new-flow entries through RewardCacheUtil and sends
 * one request per Bso entry, with results going to the New* listeners.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;

import java.util.List;
import java.util.Random;

final class NewBiddingRequestTask implements Runnable {

  final UnionAdLoader cacheManager;
  final List slotIds;
  final boolean retry;

  NewBiddingRequestTask(UnionAdLoader cacheManager, List slotIds) {
    this.cacheManager = cacheManager;
    this.slotIds = slotIds;
    retry = false;
  }

  @Override
  public final void run() {

    BiddingAdLoader loader = BiddingAdLoader.getInstance();
    BiddingAdLoader.FinishCallback callback = cacheManager.biddingTimeCallback;
    // The previous timer is cancelled first, even when no new one is started below.
    if (loader.timer != null) {
      loader.timer.cancel();
    }
    AdSetting.Data.As.Brc biddingRequestControl = AdTool.getAdTool().getAdxManager().getBiddingRequestControl();
    if (biddingRequestControl != null) {
      int bbt = biddingRequestControl.getBbt();
      int bst = biddingRequestControl.getBst();
      int brt = biddingRequestControl.getBrt();
      int bmc = biddingRequestControl.getBmc();
      // Once finishCount reaches bmc, or when the control is missing, no new timer is started, and
      // the old one stays cancelled.
      if (loader.finishCount < bmc) {
        // random countdown in seconds before the next bidding retry
        int seconds = Math.max(0, (bbt > bst ? new Random().nextInt(bbt - bst) : 0) + bst - brt);
        // With bbt=10, bst=3 and brt=2, the random part is 0..6, giving 1..7 seconds. If bbt is
        // not above bst, the result is bst-brt floored at 0; for example, bst=2 and brt=5 gives 0.
        BLogger.e("UAD_BIDDING_NEW_LOG", "随机倒计时 时间:".concat(String.valueOf(seconds)));
        // Seconds are converted to milliseconds for the timer, so 7 becomes 7000.
        loader.timer = new BiddingRetryTimer(loader, seconds * 1000, callback);
        loader.timer.start();
      }
    }

    for (int i = 0; i < slotIds.size(); i++) {
      List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoListNew((Long) slotIds.get(i));
      // Only the new-flow cleanup runs here, once per slot, including slots with no Bso entries.
      RewardCacheUtil.removeUnmarkedNewBidding((Long) slotIds.get(i));
      if (null != bsoList && bsoList.size() > 0) {
        for (int j = 0; j < bsoList.size(); j++) {

          // Each Bso entry gets its own one-ad slot and its own pair of listeners.
          UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId((long) slotIds.get(i))
              .setAdCount(1).build();

          BLogger.d("UAD_BIDDING_NEW_LOG", (retry ? "发起第三方new bidding竞价重试请求:slot_id="
              : "发起第三方new bidding竞价请求:slot_id=") + slotIds.get(i));
          if (retry) {
            slot.setRty_cn(1);
          }
          BiddingAdLoader.getInstance()
              .loadBiddingAd(slot, bsoList.get(j), new NewBiddingRewardVideoCacheListener(this, slot),
                  new NewBiddingFullScreenCacheListener(this, slot));
        }
      }
    }
  }
}
