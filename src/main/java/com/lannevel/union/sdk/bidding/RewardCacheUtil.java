/*
 * Prunes and consumes the per-slot ad caches that UnionAdLoader and BannerPreloader hold in static
 * maps of slot id to list. Each prune method walks one slot's list from the end and keeps only
 * valid entries whose adInfo.rank matches a BiddingCacheManager flag, logging what it keeps or
 * drops. consumeCachedAd reads the shown ad's floorPrice to pick which cache loses an entry. No
 * method returns a value: they change the shared lists in place. Exceptions are caught inside each
 * method, so a failed prune or consume never reaches the caller.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;

public final class RewardCacheUtil {
   /**
    * Keeps only entries in this slot's rewardOtherCache list that are valid and whose rank equals
    * FLAG_WIN, and drops everything else. The other prune methods keep FLAG_CACHED instead. For
    * example, ranks [WIN, CACHED, WIN] with the last one invalid leave just the first entry.
    */
   public static void removeUnmarkedNewBidding(long slotId) {
      try {
         if (UnionAdLoader.rewardOtherCache.containsKey(slotId)) {
            // A key can be present but mapped to null, so the value is checked again here. An
            // empty list skips both log lines and the loop.
            if (UnionAdLoader.rewardOtherCache.get(slotId) != null && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0) {
               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("启动bidding定时请求,cacheBiddingVideoAdNew.size=").append(UnionAdLoader.rewardOtherCache.get(slotId).size()).append(" 删掉没有标记的bidding广告位").toString());

               // The loop walks from the end so that remove(i) only shifts entries already
               // visited. A forward walk would skip the element that slides into index i after
               // each removal.
               for(int i = UnionAdLoader.rewardOtherCache.get(slotId).size() - 1; i >= 0; --i) {
                  // An entry is removed when either test fails: its rank is not FLAG_WIN, or
                  // isValid() is false.
                  if (BiddingCacheManager.FLAG_WIN != UnionAdLoader.rewardOtherCache.get(slotId).get(i).getAdInfo().rank || !UnionAdLoader.rewardOtherCache.get(slotId).get(i).isValid()) {
                     UnionAdLoader.rewardOtherCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("启动bidding定时请求,cacheBiddingVideoAdNew.size=").append(UnionAdLoader.rewardOtherCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception exception) {
         // The exception is only logged, so a list may be left partly pruned if it failed
         // mid-loop.
         BLogger.e("UAD_BIDDING_CACHE_LOG", "removeCacheNewBiddingRewardAd Exception:" + exception.getMessage());
      }
   }

   /**
    * Works the same way as the method above, but on rewardWfCache, and keeps entries only when
    * rank is FLAG_CACHED and isValid() is true. For example, ranks [CACHED, WIN, CACHED], all
    * valid, lose index 1 and leave two entries.
    */
   public static void removeUnmarkedBidding(long slotId) {
      try {
         if (UnionAdLoader.rewardWfCache.containsKey(slotId)) {
            if (UnionAdLoader.rewardWfCache.get(slotId) != null && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("启动bidding请求,cacheBiddingVideoAd.size=").append(UnionAdLoader.rewardWfCache.get(slotId).size()).append("删掉没有标记的bidding广告位").toString());

               for(int i = UnionAdLoader.rewardWfCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (BiddingCacheManager.FLAG_CACHED == UnionAdLoader.rewardWfCache.get(slotId).get(i).getAdInfo().rank && UnionAdLoader.rewardWfCache.get(slotId).get(i).isValid()) {
                     // Kept and dropped entries are logged with their cpm and unitId before the
                     // list changes, so the log shows the state before pruning.
                     BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("保留bidding缓存:cpm=").append(UnionAdLoader.rewardWfCache.get(slotId).get(i).getAdInfo().cpm).append(" unitId=").append(UnionAdLoader.rewardWfCache.get(slotId).get(i).getAdInfo().unitId).toString());
                  } else {
                     BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("比价结束，清除bidding缓存:cpm=").append(UnionAdLoader.rewardWfCache.get(slotId).get(i).getAdInfo().cpm).append(" unitId=").append(UnionAdLoader.rewardWfCache.get(slotId).get(i).getAdInfo().unitId).toString());
                     UnionAdLoader.rewardWfCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("删掉没有标记的bidding广告位后,cacheBiddingVideoAd.size=").append(UnionAdLoader.rewardWfCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception exception) {
         BLogger.e("UAD_BIDDING_CACHE_LOG", "removeNCacheBiddingRewardAd Exception:" + exception.getMessage());
      }
   }

   /**
    * Updates the caches after rewardVideoAd has been used, choosing the cache from
    * adInfo.floorPrice compared as a string: "2", "3", or anything else (null included).
    */
   public static void consumeCachedAd(UnionRewardVideoAd rewardVideoAd) {
      try {
         long slotId = rewardVideoAd.getAdInfo().slotId;
         // For "2", the rewardWfCache list for the slot is logged and then pruned by rank. Nothing
         // targets this particular ad; it leaves only if it fails the FLAG_CACHED and validity
         // test.
         if ("2".equals(rewardVideoAd.getAdInfo().floorPrice)) {
            // If rewardWfCache has no list for this slot, get returns null and the resulting
            // exception ends the method in the silent catch below.
            for(int i = 0; i < UnionAdLoader.rewardWfCache.get(rewardVideoAd.getAdInfo().slotId).size(); ++i) {
               BLogger.e("UAD_LOG", (new StringBuilder()).append(rewardVideoAd.getAdInfo().slotId).append("->第三方bidding列表的 cpm=").append(UnionAdLoader.rewardWfCache.get(slotId).get(i).getCpm()).append(" cacheTime=").append(UnionAdLoader.rewardWfCache.get(slotId).get(i).getCacheTime()).toString());
            }

            removeUnmarkedBidding(rewardVideoAd.getAdInfo().slotId);
         } else if ("3".equals(rewardVideoAd.getAdInfo().floorPrice)) {
            // For "3", the head of the shared rewardAdQueue is dropped whatever the ad's slot id
            // is; an empty queue throws into the silent catch.
            UnionAdLoader.rewardAdQueue.remove(0);
         } else {
            // This block only logs the slot's rewardBidCache entries; it changes nothing.
            if (UnionAdLoader.rewardBidCache.containsKey(rewardVideoAd.getAdInfo().slotId)) {
               for(int i = 0; i < UnionAdLoader.rewardBidCache.get(rewardVideoAd.getAdInfo().slotId).size(); ++i) {
                  BLogger.e("UAD_LOG", (new StringBuilder()).append(rewardVideoAd.getAdInfo().slotId).append("->瀑布流列表的 cpm=").append(UnionAdLoader.rewardBidCache.get(slotId).get(i).getCpm()).append(" cacheTime=").append(UnionAdLoader.rewardBidCache.get(slotId).get(i).getCacheTime()).toString());
               }
            }

            long highestRewardSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            // The highest-price cache is used only when three things hold: it has a list for the
            // configured highest slot id, that list is non-empty, and the shown ad belongs to that
            // same slot. Otherwise the else branch runs.
            if (UnionAdLoader.highestRewardCache.containsKey(highestRewardSlotId) && UnionAdLoader.highestRewardCache.get(highestRewardSlotId).size() > 0 && rewardVideoAd.getAdInfo().slotId == highestRewardSlotId) {
               for(int i = 0; i < UnionAdLoader.highestRewardCache.get(highestRewardSlotId).size(); ++i) {
                  BLogger.e("UAD_LOG", (new StringBuilder()).append("高价列表排序后列表的 cpm=").append(UnionAdLoader.highestRewardCache.get(highestRewardSlotId).get(i).getCpm()).append(" cacheTime=").append(UnionAdLoader.highestRewardCache.get(highestRewardSlotId).get(i).getCacheTime()).toString());
               }

               // Drops index 0 of the highest-price list for that slot.
               UnionAdLoader.highestRewardCache.get(highestRewardSlotId).remove(0);
            } else {
               // biddingSlotId is used only for the log loop below; the removal that follows uses
               // the ad's own slot id.
               long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
               if (UnionAdLoader.rewardBidCache.containsKey(biddingSlotId) && UnionAdLoader.rewardBidCache.get(biddingSlotId).size() > 0) {
                  for(int i = 0; i < UnionAdLoader.rewardBidCache.get(biddingSlotId).size(); ++i) {
                     BLogger.e("UAD_LOG", (new StringBuilder()).append("竞价列表排序后列表的 cpm=").append(UnionAdLoader.rewardBidCache.get(biddingSlotId).get(i).getCpm()).append(" cacheTime=").append(UnionAdLoader.rewardBidCache.get(biddingSlotId).get(i).getCacheTime()).toString());
                  }
               }

               // Drops index 0 of rewardBidCache for the ad's slot. A missing or empty list
               // throws, and the empty catch swallows it without logging.
               UnionAdLoader.rewardBidCache.get(rewardVideoAd.getAdInfo().slotId).remove(0);
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Banner version of the rank prune: it works on BannerPreloader.biddingCache and keeps valid
    * FLAG_CACHED entries, walking backwards so removals don't skip elements.
    */
   public static void removeUnmarkedBannerBidding(long slotId) {
      try {
         if (BannerPreloader.biddingCache.containsKey(slotId)) {
            if (BannerPreloader.biddingCache.get(slotId) != null && BannerPreloader.biddingCache.get(slotId).size() > 0) {
               BLogger.d("UAD_BANNER_LOG", (new StringBuilder()).append("banner bid size：").append(BannerPreloader.biddingCache.get(slotId).size()).toString());

               for(int i = BannerPreloader.biddingCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (BiddingCacheManager.FLAG_CACHED == BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().rank && BannerPreloader.biddingCache.get(slotId).get(i).isValid()) {
                     // The log records source, cpm, rank, unitId and isValid for each entry, so
                     // the reason for each keep or drop can be read back.
                     BLogger.d("UAD_BANNER_LOG", (new StringBuilder()).append("bannerAdCacheThree 保留前N标记source：").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().rank).append(" unitID:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(BannerPreloader.biddingCache.get(slotId).get(i).isValid()).toString());
                  } else {
                     BLogger.d("UAD_BANNER_LOG", (new StringBuilder()).append("bannerAdCacheThree 删除非标记source：").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().cpm).append(" unitID:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(BannerPreloader.biddingCache.get(slotId).get(i).isValid()).toString());
                     BannerPreloader.biddingCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_BANNER_LOG", (new StringBuilder()).append("bannerAdCacheThree 删掉未标记bidding广告位后,bid size=").append(BannerPreloader.biddingCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception e) {
         BLogger.e("UAD_BANNER_LOG", (new StringBuilder()).append("bannerAdCacheThree removeNCacheBiddingBannerAd Exception:").append(e.getMessage()).toString());
      }
   }

   /**
    * Full-screen version of the same prune, on UnionAdLoader.fullScreenCache, with the same
    * FLAG_CACHED and validity test and the same reverse walk.
    */
   public static void removeUnmarkedFullBidding(long slotId) {
      try {
         if (UnionAdLoader.fullScreenCache.containsKey(slotId)) {
            if (UnionAdLoader.fullScreenCache.get(slotId) != null && UnionAdLoader.fullScreenCache.get(slotId).size() > 0) {
               BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree bid size：").append(UnionAdLoader.fullScreenCache.get(slotId).size()).toString());

               for(int i = UnionAdLoader.fullScreenCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (BiddingCacheManager.FLAG_CACHED == UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().rank && UnionAdLoader.fullScreenCache.get(slotId).get(i).isValid()) {
                     BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree 保留前N标记source：").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().rank).append(" unitID:").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).isValid()).toString());
                  } else {
                     BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree 删除非标记source：").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().cpm).append(" unitID:").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(UnionAdLoader.fullScreenCache.get(slotId).get(i).isValid()).toString());
                     UnionAdLoader.fullScreenCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree 删掉未标记bidding广告位后,bid size=").append(UnionAdLoader.fullScreenCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception e) {
         BLogger.e("UAD_FULL_LOG", (new StringBuilder()).append("FullThree removeNCacheBiddingFullAd Exception:").append(e.getMessage()).toString());
      }
   }

   /**
    * Feed version, on UnionAdLoader.feedBidCache. Unlike the others, it logs no size before the
    * loop, only per-entry lines and the final size.
    */
   public static void removeUnmarkedFeedBidding(long slotId) {
      try {
         if (UnionAdLoader.feedBidCache.containsKey(slotId)) {
            if (UnionAdLoader.feedBidCache.get(slotId) != null && UnionAdLoader.feedBidCache.get(slotId).size() > 0) {
               for(int i = UnionAdLoader.feedBidCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (BiddingCacheManager.FLAG_CACHED == UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().rank && UnionAdLoader.feedBidCache.get(slotId).get(i).isValid()) {
                     BLogger.d("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 保留前N标记source：").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().rank).append(" unitId:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).isValid()).toString());
                  } else {
                     BLogger.d("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 删除非缓存标记source:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().rank).append(" unitId:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(UnionAdLoader.feedBidCache.get(slotId).get(i).isValid()).toString());
                     UnionAdLoader.feedBidCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 删除非缓存标记后bid队列大小:").append(UnionAdLoader.feedBidCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception e) {
         // Errors are logged under the feed tag, and the list keeps whatever removals finished
         // before the failure.
         BLogger.e("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 removeNCacheBiddingFeedAd error:").append(e.getMessage()).toString());
      }
   }
}
