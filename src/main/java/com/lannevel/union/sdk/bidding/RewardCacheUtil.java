package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;

public final class RewardCacheUtil {
   public static void removeUnmarkedNewBidding(long slotId) {
      try {
         if (CacheManager.rewardOtherCache.containsKey(slotId)) {
            if (CacheManager.rewardOtherCache.get(slotId) != null && CacheManager.rewardOtherCache.get(slotId).size() > 0) {
               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("启动bidding定时请求,cacheBiddingVideoAdNew.size=").append(CacheManager.rewardOtherCache.get(slotId).size()).append(" 删掉没有标记的bidding广告位").toString());

               for(int i = CacheManager.rewardOtherCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (UserProfile.FLAG_WIN != CacheManager.rewardOtherCache.get(slotId).get(i).getAdInfo().flag || !CacheManager.rewardOtherCache.get(slotId).get(i).isValid()) {
                     CacheManager.rewardOtherCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("启动bidding定时请求,cacheBiddingVideoAdNew.size=").append(CacheManager.rewardOtherCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception exception) {
         BLogger.e("UAD_BIDDING_CACHE_LOG", "removeCacheNewBiddingRewardAd Exception:" + exception.getMessage());
      }
   }

   public static void removeUnmarkedBidding(long slotId) {
      try {
         if (CacheManager.rewardWfCache.containsKey(slotId)) {
            if (CacheManager.rewardWfCache.get(slotId) != null && CacheManager.rewardWfCache.get(slotId).size() > 0) {
               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("启动bidding请求,cacheBiddingVideoAd.size=").append(CacheManager.rewardWfCache.get(slotId).size()).append("删掉没有标记的bidding广告位").toString());

               for(int i = CacheManager.rewardWfCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (UserProfile.FLAG_CACHED == CacheManager.rewardWfCache.get(slotId).get(i).getAdInfo().flag && CacheManager.rewardWfCache.get(slotId).get(i).isValid()) {
                     BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("保留bidding缓存:cpm=").append(CacheManager.rewardWfCache.get(slotId).get(i).getAdInfo().cpm).append(" unitId=").append(CacheManager.rewardWfCache.get(slotId).get(i).getAdInfo().unitId).toString());
                  } else {
                     BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("比价结束，清除bidding缓存:cpm=").append(CacheManager.rewardWfCache.get(slotId).get(i).getAdInfo().cpm).append(" unitId=").append(CacheManager.rewardWfCache.get(slotId).get(i).getAdInfo().unitId).toString());
                     CacheManager.rewardWfCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_BIDDING_CACHE_LOG", (new StringBuilder()).append("删掉没有标记的bidding广告位后,cacheBiddingVideoAd.size=").append(CacheManager.rewardWfCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception exception) {
         BLogger.e("UAD_BIDDING_CACHE_LOG", "removeNCacheBiddingRewardAd Exception:" + exception.getMessage());
      }
   }

   public static void consumeCachedAd(UnionRewardVideoAd rewardVideoAd) {
      try {
         long slotId = rewardVideoAd.getAdInfo().slotId;
         if ("2".equals(rewardVideoAd.getAdInfo().adType)) {
            for(int i = 0; i < CacheManager.rewardWfCache.get(rewardVideoAd.getAdInfo().slotId).size(); ++i) {
               BLogger.e("UAD_LOG", (new StringBuilder()).append(rewardVideoAd.getAdInfo().slotId).append("->第三方bidding列表的 cpm=").append(CacheManager.rewardWfCache.get(slotId).get(i).getCpm()).append(" cacheTime=").append(CacheManager.rewardWfCache.get(slotId).get(i).getCacheTime()).toString());
            }

            removeUnmarkedBidding(rewardVideoAd.getAdInfo().slotId);
         } else if ("3".equals(rewardVideoAd.getAdInfo().adType)) {
            CacheManager.rewardAdQueue.remove(0);
         } else {
            if (CacheManager.rewardBidCache.containsKey(rewardVideoAd.getAdInfo().slotId)) {
               for(int i = 0; i < CacheManager.rewardBidCache.get(rewardVideoAd.getAdInfo().slotId).size(); ++i) {
                  BLogger.e("UAD_LOG", (new StringBuilder()).append(rewardVideoAd.getAdInfo().slotId).append("->瀑布流列表的 cpm=").append(CacheManager.rewardBidCache.get(slotId).get(i).getCpm()).append(" cacheTime=").append(CacheManager.rewardBidCache.get(slotId).get(i).getCacheTime()).toString());
               }
            }

            long highestRewardSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            if (CacheManager.highestRewardCache.containsKey(highestRewardSlotId) && CacheManager.highestRewardCache.get(highestRewardSlotId).size() > 0 && rewardVideoAd.getAdInfo().slotId == highestRewardSlotId) {
               for(int i = 0; i < CacheManager.highestRewardCache.get(highestRewardSlotId).size(); ++i) {
                  BLogger.e("UAD_LOG", (new StringBuilder()).append("高价列表排序后列表的 cpm=").append(CacheManager.highestRewardCache.get(highestRewardSlotId).get(i).getCpm()).append(" cacheTime=").append(CacheManager.highestRewardCache.get(highestRewardSlotId).get(i).getCacheTime()).toString());
               }

               CacheManager.highestRewardCache.get(highestRewardSlotId).remove(0);
            } else {
               long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
               if (CacheManager.rewardBidCache.containsKey(biddingSlotId) && CacheManager.rewardBidCache.get(biddingSlotId).size() > 0) {
                  for(int i = 0; i < CacheManager.rewardBidCache.get(biddingSlotId).size(); ++i) {
                     BLogger.e("UAD_LOG", (new StringBuilder()).append("竞价列表排序后列表的 cpm=").append(CacheManager.rewardBidCache.get(biddingSlotId).get(i).getCpm()).append(" cacheTime=").append(CacheManager.rewardBidCache.get(biddingSlotId).get(i).getCacheTime()).toString());
                  }
               }

               CacheManager.rewardBidCache.get(rewardVideoAd.getAdInfo().slotId).remove(0);
            }
         }
      } catch (Exception e) {
      }

   }

   public static void removeUnmarkedBannerBidding(long slotId) {
      try {
         if (BannerPreloader.biddingCache.containsKey(slotId)) {
            if (BannerPreloader.biddingCache.get(slotId) != null && BannerPreloader.biddingCache.get(slotId).size() > 0) {
               BLogger.d("UAD_BANNER_LOG", (new StringBuilder()).append("banner bid size：").append(BannerPreloader.biddingCache.get(slotId).size()).toString());

               for(int i = BannerPreloader.biddingCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (UserProfile.FLAG_CACHED == BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().flag && BannerPreloader.biddingCache.get(slotId).get(i).isValid()) {
                     BLogger.d("UAD_BANNER_LOG", (new StringBuilder()).append("bannerAdCacheThree 保留前N标记source：").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().flag).append(" unitID:").append(BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(BannerPreloader.biddingCache.get(slotId).get(i).isValid()).toString());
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

   public static void removeUnmarkedFullBidding(long slotId) {
      try {
         if (CacheManager.fullScreenCache.containsKey(slotId)) {
            if (CacheManager.fullScreenCache.get(slotId) != null && CacheManager.fullScreenCache.get(slotId).size() > 0) {
               BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree bid size：").append(CacheManager.fullScreenCache.get(slotId).size()).toString());

               for(int i = CacheManager.fullScreenCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (UserProfile.FLAG_CACHED == CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().flag && CacheManager.fullScreenCache.get(slotId).get(i).isValid()) {
                     BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree 保留前N标记source：").append(CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().flag).append(" unitID:").append(CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(CacheManager.fullScreenCache.get(slotId).get(i).isValid()).toString());
                  } else {
                     BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree 删除非标记source：").append(CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().cpm).append(" unitID:").append(CacheManager.fullScreenCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(CacheManager.fullScreenCache.get(slotId).get(i).isValid()).toString());
                     CacheManager.fullScreenCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_FULL_LOG", (new StringBuilder()).append("FullThree 删掉未标记bidding广告位后,bid size=").append(CacheManager.fullScreenCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception e) {
         BLogger.e("UAD_FULL_LOG", (new StringBuilder()).append("FullThree removeNCacheBiddingFullAd Exception:").append(e.getMessage()).toString());
      }
   }

   public static void removeUnmarkedFeedBidding(long slotId) {
      try {
         if (CacheManager.feedBidCache.containsKey(slotId)) {
            if (CacheManager.feedBidCache.get(slotId) != null && CacheManager.feedBidCache.get(slotId).size() > 0) {
               for(int i = CacheManager.feedBidCache.get(slotId).size() - 1; i >= 0; --i) {
                  if (UserProfile.FLAG_CACHED == CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().flag && CacheManager.feedBidCache.get(slotId).get(i).isValid()) {
                     BLogger.d("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 保留前N标记source：").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().flag).append(" unitId:").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(CacheManager.feedBidCache.get(slotId).get(i).isValid()).toString());
                  } else {
                     BLogger.d("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 删除非缓存标记source:").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().source).append(" cpm:").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().cpm).append(" flag:").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().flag).append(" unitId:").append(CacheManager.feedBidCache.get(slotId).get(i).getAdInfo().unitId).append(" isValid:").append(CacheManager.feedBidCache.get(slotId).get(i).isValid()).toString());
                     CacheManager.feedBidCache.get(slotId).remove(i);
                  }
               }

               BLogger.d("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 删除非缓存标记后bid队列大小:").append(CacheManager.feedBidCache.get(slotId).size()).toString());
            }

         }
      } catch (Exception e) {
         BLogger.e("UAD_FEED_LOG", (new StringBuilder()).append("feedCache3 removeNCacheBiddingFeedAd error:").append(e.getMessage()).toString());
      }
   }
}
