/*
 * Runs one step of a waterfall ad load on an executor thread. Under a lock on the shared
 * UnionAdLoader, it builds an AdTypeInfo from the shared list and removes that list's head, then
 * leaves the lock. Outside the lock, it builds an AdLoadRequest from the counters and listeners it
 * was given and picks a fetch path from the entry's video ad type. Each path sets a waterfall
 * callback holding the same slot clone, list, barrier and executor. If no entry can be built, the
 * task ends without a request.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.waterfall.RewardVideoWaterfall2;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

final class RewardFetchTask implements Runnable {
   final UnionAdSlot adSlot;
   final CyclicBarrier barrier;
   final UnionAdLoader cacheManager;
   final ExecutorService executor;
   final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener;
   final UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
   /**
    * The two counters and both listeners are only passed on to the request builder; this class
    * never reads or changes them.
    */
   final AtomicInteger count1;
   final AtomicInteger count2;
   final boolean flag;
   final List list;

   RewardFetchTask(UnionAdLoader cacheManager, UnionAdSlot adSlot, List list, AtomicInteger count1, AtomicInteger count2, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener, UnionRewardVideoAd.UnionRewardVideoAdListener rewardVideoAdListener, CyclicBarrier barrier, ExecutorService executor) {
      this.cacheManager = cacheManager;
      this.adSlot = adSlot;
      this.list = list;
      this.count1 = count1;
      this.count2 = count2;
      // flag is always true for this task; the constructor takes no parameter for it.
      this.flag = true;
      this.fullScreenListener = fullScreenVideoAdListener;
      this.rewardListener = rewardVideoAdListener;
      this.barrier = barrier;
      this.executor = executor;
   }

   @Override
   public final void run() {
      try {
         // The rest of the method uses this clone: setWf_switch, the logs, the callback and the
         // fetch all get it, never adSlot itself.
         UnionAdSlot cloneAdslot = adSlot.clone();
         AdTypeInfo adTypeInfo;
         // Takes the next waterfall entry under the cache lock
         synchronized (cacheManager) {
            adTypeInfo = UnionAdLoader.buildAdTypeInfo(list);
            if (adTypeInfo != null) {
               // These branches differ only in log text and tag. The order sets which label wins:
               // a retry count above zero beats bidding, then high price, then the other-AD flag.
               // A retry slot marked isOtherAD skips the first branch.
               if (cloneAdslot.getRty_cn() > 0 && !cloneAdslot.isOtherAD()) { //重试优先
                  BLogger.e("UAD_LOG", (new StringBuilder()).append(cloneAdslot.getSlotId()).append(" 请求重试场景广告  unitId=").append(adTypeInfo.getUnitId()).toString());
               } else if (cloneAdslot.isBidding()) {
                  BLogger.e("UAD_LOG", (new StringBuilder()).append(cloneAdslot.getSlotId()).append(" 请求bidding场景广告  unitId=").append(adTypeInfo.getUnitId()).toString());
               } else if (cloneAdslot.isHigh()) {
                  BLogger.e("UAD_LOG", (new StringBuilder()).append(cloneAdslot.getSlotId()).append(" 请求高价场景广告  unitId=").append(adTypeInfo.getUnitId()).toString());
               } else if (cloneAdslot.isOtherAD()) {
                  BLogger.e("UAD_THIRD", (new StringBuilder()).append(cloneAdslot.getSlotId()).append(" 请求06场景广告  unitId=").append(adTypeInfo.getUnitId()).toString());
               } else {
                  BLogger.e("UAD_WF_LOG", (new StringBuilder()).append(cloneAdslot.getSlotId()).append(" 请求00、02场景广告 size=").append(list.size()).append(" unitId=").append(adTypeInfo.getUnitId()).toString());
               }
               // The head is removed while still under the lock, in the same step as building
               // adTypeInfo.
               list.remove(0);
               // wf_switch is set to "1" only on the clone, and only when an entry was found.
               cloneAdslot.setWf_switch("1");
            } else {
               // A null entry ends the task here, so no request or callback is created and nothing
               // touches barrier.
               return;
            }
         }

         BLogger.e("UAD_LOG", (new StringBuilder()).append("线程").append(Thread.currentThread().getName()).append(":").append(Thread.currentThread().getName()).append("执行第1步。").toString());
         BLogger.e("UAD_WF_LOG", (new StringBuilder()).append("请求瀑布流激励视频wfSoList.unitid= ").append(adTypeInfo.getUnitId()).append(" vadType").append(adTypeInfo.getVideoAdType()).toString());
         AdLoadRequest.RewardVideoRequestBuilder builder = new AdLoadRequest.RewardVideoRequestBuilder();
         builder.count1 = count1;
         builder.count2 = count2;
         builder.flag = flag;
         builder.fullScreenListener = fullScreenListener;
         builder.rewardListener = rewardListener;
         AdLoadRequest adLoadRequest = builder.build();
         // The type match ignores case, so "FS" and "fs" take the same path. A null or unknown
         // type falls through to the reward-video path at the end.
         if ("fs".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
            BLogger.e("UAD_FULL_LOG", "请求瀑布流全屏视频 ");
            // Each callback gets the same list, barrier and executor as this task, along with the
            // request it is attached to.
            adLoadRequest.waterfallCallback = new com.lannevel.union.sdk.waterfall.WfListProvider(cloneAdslot, adLoadRequest, list, barrier, executor);
            AdFetchDispatcher.fetchSplashBySource(cloneAdslot, adLoadRequest, adTypeInfo);
         } else if ("drw".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
            BLogger.e("UAD_FULL_LOG", "请求瀑布流全屏draw视频 ");
            adLoadRequest.waterfallCallback = new com.lannevel.union.sdk.waterfall.WfListProvider(cloneAdslot, adLoadRequest, list, barrier, executor);
         } else if ("frw".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
            BLogger.e("UAD_FEED_LOG", "请求瀑布流全屏feed视频 ");
            adLoadRequest.waterfallCallback = new com.lannevel.union.sdk.waterfall.WfListProvider(cloneAdslot, adLoadRequest, list, barrier, executor);
            AdFetchDispatcher.fetchExpressBySource(cloneAdslot, adLoadRequest, adTypeInfo);
         } else if ("srw".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
            BLogger.e("UAD_SPLASH_LOG", "请求瀑布流全屏开屏视频 ");
            adLoadRequest.waterfallCallback = new com.lannevel.union.sdk.waterfall.WfListProvider(cloneAdslot, adLoadRequest, list, barrier, executor);
            AdFetchDispatcher.fetchFullSplashVideoAd(cloneAdslot, adLoadRequest, adTypeInfo);
         } else {
            // The default path is the only one that uses RewardVideoWaterfall2 and fetchBySource;
            // every named type uses WfListProvider.
            BLogger.e("UAD_WF_LOG", "请求瀑布流激励视频 ");
            adLoadRequest.waterfallCallback = new RewardVideoWaterfall2(cloneAdslot, adLoadRequest, list, barrier, executor);
            AdFetchDispatcher.fetchBySource(cloneAdslot, adLoadRequest, adTypeInfo);
         }
         BLogger.e("UAD_WF_LOG", (new StringBuilder()).append("线程").append(Thread.currentThread().getName()).append(":").append(cloneAdslot.getSlotId()).append("执行第2步。").toString());
      } catch (Exception exception) {
         // Any failure after the lock, such as in building or dispatching, is only logged; the
         // list head taken above stays removed.
         BLogger.e("UAD_LOG", "fetchWfRewardVideoAd error:" + exception.getMessage());
      }
   }
}
