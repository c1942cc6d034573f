/*
 * Chooses which cached full-screen or reward video ad to hand out for a slot, detects whether a
 * freshly loaded platform ad repeats one already cached, delivers a chosen full-screen ad through
 * its listener, and decides whether enough playback time has passed to grant a reward. All state
 * is shared through static caches on UnionAdLoader, keyed by slot id, plus switches and slot ids
 * read from the AdTool ADX manager. The pick methods compare candidates from several caches by CPM
 * or by ComparatorSort and mark the winner's ad info. fillFullScreenSlot then reports the show,
 * calls the listener and afterwards removes the delivered ad from the cache that matches its
 * floorPrice value.
 */
package com.lannevel.union.sdk.bidding;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.Collections;
import java.util.Map;

/**
 * 选择缓存和广告去重工具类。
 */
public final class DuplicateCreativeChecker {

    /**
     * Starts from the head of the waterfall cache for the slot and swaps in the head of the
     * bidding slot's list when the bidding check and the slot's wfIsBd switch both pass and the
     * bidding ad is missing a rival or bids higher. Any exception, such as a missing bidding list,
     * is swallowed and the ad chosen so far, possibly null, is returned.
     */
    public static UnionFullScreenVideoAd pickFullScreenAd(
        long slotId) {
      UnionFullScreenVideoAd wfFullScreenAd = null;
      try {
        if (UnionAdLoader.fullScreenWfCache.containsKey(slotId)
            && UnionAdLoader.fullScreenWfCache.get(slotId) != null
            && UnionAdLoader.fullScreenWfCache.get(slotId).size() > 0) {
          wfFullScreenAd = UnionAdLoader.fullScreenWfCache.get(slotId).get(0);
        }
        boolean hasBiddingWfSwitch = AdTool.getAdTool().getAdxManager().wfIsBd(slotId);
        if (BiddingCacheManager.hasValidFullScreenWfBid() && hasBiddingWfSwitch) {
          // The bidding list is read without a null or size check, so a missing list throws and
          // falls into the catch.
          UnionFullScreenVideoAd fullScreenAd = UnionAdLoader.fullScreenWfCache
              .get(
                  AdTool.getAdTool().getAdxManager()
                      .getBiddingSlotId()).get(0);
          // With no waterfall ad, the bidding ad wins outright and needs no price comparison.
          if (wfFullScreenAd == null && fullScreenAd != null) {
            if (fullScreenAd.getAdInfo() != null) {
              fullScreenAd.getAdInfo().valid = true;
              fullScreenAd.getAdInfo().expireTime = slotId;
            }
            wfFullScreenAd = fullScreenAd;
          } else if (fullScreenAd != null &&
              Double.parseDouble(fullScreenAd.getCpm())
                  > Double.parseDouble(
                  wfFullScreenAd.getCpm())) {
            // 全屏视频竞价成功
            BLogger.d("UAD_LOG", "全屏视频竞价成功，展示竞价广告");
            if (fullScreenAd.getAdInfo() != null) {
              fullScreenAd.getAdInfo().valid = true;
              fullScreenAd.getAdInfo().expireTime = slotId;
            }
            wfFullScreenAd = fullScreenAd;
          } else {
            BLogger.d("UAD_LOG", "全屏视频竞价失败，展示非竞价广告");
            // A null bidding ad also lands here, so the CPM log is guarded to avoid dereferencing
            // it.
            if (fullScreenAd != null) {
              BLogger.d("UAD_LOG",
                  "竞价CPM=" + fullScreenAd.getCpm() + " 非竞价CPM="
                      + wfFullScreenAd.getCpm());
            }
          }
        }
      } catch (Exception e) {
      }
      return wfFullScreenAd;
    }

    /**
     * Returns true when the request id of a freshly loaded platform reward ad already appears in
     * one of the slot's reward caches. Without a readable request id it returns false, and any
     * exception also ends in false.
     */
    public static boolean isDuplicateRewardAd(long slotId,
        Object ad) {
      try {
        String requestId = "";
        // 从具体平台返回的广告对象中取请求ID
        if (ad instanceof TTRewardVideoAd) {
          Map<String, Object> extraInfoMap =
              ((TTRewardVideoAd) ad).getMediaExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        } else if (ad instanceof KsRewardVideoAd) {
          // Appending "" turns a missing llsid into the text "null", which is not empty and still
          // goes on to the cache lookup.
          requestId = ((KsRewardVideoAd) ad).getMediaExtraInfo()
              .get("llsid") + "";
        } else if (ad instanceof RewardVideoAD) {
          Map<String, Object> extraInfoMap =
              ((RewardVideoAD) ad).getExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        }
        if (TextUtils.isEmpty(requestId)) {
          return false;
        }
        // deduplication
        if (UnionAdLoader.rewardBidCache != null
            && UnionAdLoader.rewardBidCache.size() > 0) {
          if (UnionAdLoader.rewardBidCache.containsKey(slotId)
              && UnionAdLoader.rewardBidCache.get(slotId) != null
              && UnionAdLoader.rewardBidCache.get(slotId).size()
              > 0) {
            // 遍历中会移除失效的广告，所以从最后一个开始遍历
            for (int i = UnionAdLoader.rewardBidCache.get(
                slotId).size() - 1; i >= 0; i--) {
              if (requestId.equals(UnionAdLoader.rewardBidCache
                  .get(slotId).get(
                      i).getAdInfo().requestId)) {
                if (UnionAdLoader.rewardBidCache.get(slotId)
                    .get(i).isValid()) {
                  return true;
                } else {
                  AdEventReporter.reportCacheTimeout(
                      UnionAdLoader.rewardBidCache
                          .get(slotId).get(i));
                  // 移除已失效的重复广告
                  UnionAdLoader.rewardBidCache.get(slotId)
                      .remove(i);
                }
              }
            }
          }
        }
        // When this switch is on, only the bid cache above is consulted and the waterfall and
        // other caches are skipped.
        if (AdTool.getAdTool().getAdxManager().isNotRemoveDuplicates()) {
          return false;
        }
        if (UnionAdLoader.rewardWfCache != null && UnionAdLoader.rewardWfCache.size()
            > 0) {
          if (UnionAdLoader.rewardWfCache.containsKey(slotId)
              && UnionAdLoader.rewardWfCache.get(slotId) != null
              && UnionAdLoader.rewardWfCache.get(slotId).size()
              > 0) {
            // Unlike the bid cache, waterfall and other entries count as duplicates without any
            // validity check and are never removed here.
            for (int i = 0; i < UnionAdLoader.rewardWfCache.get(slotId).size();
                i++) {
              if (requestId.equals(UnionAdLoader.rewardWfCache.get(slotId)
                  .get(i).getAdInfo().requestId)) {
                return true;
              }
            }
          }
        }

        if (UnionAdLoader.rewardOtherCache != null
            && UnionAdLoader.rewardOtherCache.size() > 0) {
          if (UnionAdLoader.rewardOtherCache.containsKey(slotId)
              && UnionAdLoader.rewardOtherCache.get(
              slotId) != null
              && UnionAdLoader.rewardOtherCache.get(slotId).size()
              > 0) {
            for (int i = 0;
                i < UnionAdLoader.rewardOtherCache.get(slotId).size();
                i++) {
              if (requestId.equals(UnionAdLoader.rewardOtherCache
                  .get(slotId).get(i).getAdInfo().requestId)) {
                return true;
              }
            }
          }
        }
      } catch (Exception e) {
      }

      return false;
    }

    /**
     * Gathers candidate heads from the bid, bidding-slot, highest, other-slot and vivo queues into
     * the shared rewardAdList. It sorts that list with ComparatorSort and returns whatever sits at
     * index 0. If nothing was added, get(0) throws and the catch returns null.
     */
    public static UnionRewardVideoAd pickRewardVideoAd(long slotId) {
      UnionRewardVideoAd wfRewardVideoAd = null;
      try {
        // 自有竞价和第三方竞价和兜底缓存
        if (UnionAdLoader.rewardBidCache.containsKey(slotId)
            && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
          wfRewardVideoAd = UnionAdLoader.rewardBidCache.get(slotId)
              .get(0);
          UnionAdLoader.rewardAdList.add(wfRewardVideoAd);
        }
        if (BiddingCacheManager.hasBiddingRewardBuff()) {
          // Each candidate is added only when its BiddingCacheManager check passes, and each adds
          // only the head, index 0, of its list.
          UnionAdLoader.rewardAdList.add(
              UnionAdLoader.rewardBidCache.get(
                  AdTool.getAdTool().getAdxManager().getBiddingSlotId())
                  .get(0));
        }
        if (BiddingCacheManager.hasHighRewardBuff()) {
          long ad_slot_id = AdTool.getAdTool().getAdxManager().getHighestSlotId();
          UnionAdLoader.rewardAdList.add(UnionAdLoader.highestRewardCache
              .get(ad_slot_id).get(0));
        }
        if (BiddingCacheManager.hasValidOtherAds()) {
          long ad_slot_id = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
          // 选中了兜底广告位ID，正式使用兜底广告位ID广告填充
          UnionAdLoader.rewardAdList.add(UnionAdLoader.rewardBidCache.get(
              ad_slot_id).get(0));
        }
        if (BiddingCacheManager.hasValidVivoAds()) {
          UnionAdLoader.rewardAdList.add(UnionAdLoader.rewardAdQueue.get(0));
        }

        // Which candidate wins depends entirely on the ordering ComparatorSort defines, because
        // the code afterwards only reads index 0.
        Collections.sort(UnionAdLoader.rewardAdList,
            new ComparatorSort());
        for (int i = 0; i < UnionAdLoader.rewardAdList.size(); i++) {
          BLogger.d("UAD_LOG", UnionAdLoader.rewardAdList
              .get(i).getAdInfo().slotId + " 场景cpm最高缓存信息 source=" + UnionAdLoader.rewardAdList
              .get(i).getAdInfo().source + " cpm=" + UnionAdLoader.rewardAdList
              .get(i).getAdInfo().cpm + " unitId=" + UnionAdLoader.rewardAdList
              .get(i).getAdInfo().unitId + " wf_switch=" + UnionAdLoader.rewardAdList
              .get(i).getAdInfo().floorPrice);
        }

        long selfSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
        int winPriceIndex = 0;
        // The winner is marked according to where it came from: an ad from the bidding slot gets
        // valid set, and one from the other slot gets dirty set. Both record the requesting slotId
        // in expireTime, while a winner from any other slot is only logged.
        if (UnionAdLoader.rewardAdList.get(winPriceIndex).getAdInfo().slotId == selfSlotId) {
          // 胜出的是自有竞价广告位的广告
          UnionAdLoader.rewardAdList.get(winPriceIndex).getAdInfo().valid = true;
          UnionAdLoader.rewardAdList.get(winPriceIndex).getAdInfo().expireTime = slotId;
          BLogger.e("UAD_LOG",
              selfSlotId + " 场景自有竞价成功，继续和bidding比价");
        } else if (UnionAdLoader.rewardAdList.get(winPriceIndex).getAdInfo().slotId == otherSlotId) {
          // 胜出的是兜底广告位的广告
          UnionAdLoader.rewardAdList.get(winPriceIndex).getAdInfo().dirty = true;
          UnionAdLoader.rewardAdList.get(winPriceIndex).getAdInfo().expireTime = slotId;
          BLogger.e("UAD_LOG",
              otherSlotId + " 场景自有竞价成功，继续和bidding比价");
        } else {
          BLogger.d("UAD_LOG",
              slotId + " 场景自有竞价成功，继续和bidding比价");
        }
        wfRewardVideoAd = UnionAdLoader.rewardAdList.get(
            winPriceIndex);
      } catch (Exception e) {
      }
      return wfRewardVideoAd;
    }

    /**
     * Takes the winner and loser entries from wfFullAdapters under AdCacheSelector.winKey and
     * lossKey. The winner must be present, since it is dereferenced outside any try and a null
     * would throw to the caller.
     */
    public static void fillFullScreenSlot(UnionAdSlot adSlot,
        Map<String, UnionFullScreenVideoAd> wfFullAdapters,
        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
      UnionFullScreenVideoAd wfFullScreenAd =
          wfFullAdapters.get(AdCacheSelector.winKey);
      UnionFullScreenVideoAd lossFullScreenAd =
          wfFullAdapters.get(AdCacheSelector.lossKey);
      // When the winner has no ad info, floorPrice stays "1" and source stays empty. A
      // notification is then skipped, because source is not "noah".
      String floorPrice = "1";
      String source = "";
      if (wfFullScreenAd.getAdInfo() != null) {
        floorPrice = wfFullScreenAd.getAdInfo().floorPrice;
        source = wfFullScreenAd.getAdInfo().source;
      }
      // A win notice is sent for floorPrice "2", or for "1" when the source is "noah" ignoring
      // case. For example, "1" with "NOAH" sends a notice, while "1" with "gdt" does not.
      if ("2".equals(floorPrice)
          || ("1".equals(floorPrice) && "noah".equalsIgnoreCase(source))) {
        long slotId = adSlot.getSlotId();
        // 按缓存首个广告的来源平台发送竞价通知
        try {
          // The notice goes for the head of fullScreenCache, not for wfFullScreenAd, and the
          // platform is chosen by that head's source. Sources other than gdt, tt, ks, ssp and smb
          // send nothing, though rank is still set.
          UnionAdLoader.fullScreenCache.get(slotId).get(0).getAdInfo().rank =
              BiddingCacheManager.FLAG_UNCACHED;
          if ("gdt".equals(UnionAdLoader.fullScreenCache.get(slotId).get(0)
              .getAdInfo().source)) {
            GdtAdHelper.sendWinNotification(slotId,
                UnionAdLoader.fullScreenCache.get(slotId).get(0),
                lossFullScreenAd);
          } else if ("tt".equals(UnionAdLoader.fullScreenCache.get(slotId)
              .get(0).getAdInfo().source)) {
            TtAdLoader.sendWinNotification(slotId,
                UnionAdLoader.fullScreenCache.get(slotId).get(0),
                lossFullScreenAd);
          } else if ("ks".equals(UnionAdLoader.fullScreenCache.get(slotId)
              .get(0).getAdInfo().source)) {
            KsAdAdapter.sendWinNotification(slotId,
                UnionAdLoader.fullScreenCache.get(slotId).get(0),
                lossFullScreenAd);
          } else if ("ssp".equals(UnionAdLoader.fullScreenCache.get(slotId)
              .get(0).getAdInfo().source)) {
            SspAdManager.sendWinNotification(slotId,
                UnionAdLoader.fullScreenCache.get(slotId).get(0),
                lossFullScreenAd);
          } else if ("smb".equals(UnionAdLoader.fullScreenCache.get(slotId)
              .get(0).getAdInfo().source)) {
            SigmobAdBridge.sendWinNotification(slotId,
                UnionAdLoader.fullScreenCache.get(slotId).get(0),
                lossFullScreenAd);
          }
        } catch (Exception e) {
        }
      }
      adSlot.setCache_time(wfFullScreenAd.getCacheTime());
      adSlot.setWf_switch(floorPrice);
      adSlot.setWf_sort(wfFullScreenAd.getWfSort());
      // 当前选中值
      adSlot.setCpm(wfFullScreenAd.getCpm());
      // Exactly one ad is delivered per call.
      adSlot.setAdCount(1);
      if (wfFullScreenAd.getAdInfo() != null) {
        wfFullScreenAd.getAdInfo().hasVideo = adSlot.isIs_force();
        if (UnionAdLoader.fullScreenWfCache.containsKey(adSlot.getSlotId())
            && UnionAdLoader.fullScreenWfCache.get(adSlot.getSlotId()) != null && UnionAdLoader.fullScreenWfCache
            .get(adSlot.getSlotId()).size() > 0) {
          // retryCount records how many waterfall entries the slot holds at delivery time,
          // counting the winner if it is still cached there.
          wfFullScreenAd.getAdInfo().retryCount = UnionAdLoader.fullScreenWfCache.get(
              adSlot.getSlotId()).size();
        }
      }
      AdEventReporter.reportShow(wfFullScreenAd.getAdInfo());
      // The listener runs before removal, so the ad is still in its cache during onLoad. An
      // exception thrown by onLoad skips the removal.
      listener.onLoad(wfFullScreenAd);

      // 从对应缓存中移除已交付的广告
      try {
        // Removal uses the slot id stored in the ad info, which may differ from adSlot's id, and
        // re-reads floorPrice from the ad info. A null ad info throws here and nothing is removed.
        long slotId = wfFullScreenAd.getAdInfo().slotId;
        if ("2".equals(wfFullScreenAd.getAdInfo().floorPrice)) {
          for (int i = 0; i < UnionAdLoader.fullScreenCache.get(slotId)
              .size(); i++) {
            BLogger.e("UAD_FULL_LOG", slotId + "->第三方bidding列表的 cpm=" + UnionAdLoader.fullScreenCache
                .get(slotId).get(i).getCpm() + " cacheTime=" + UnionAdLoader.fullScreenCache
                .get(slotId).get(i).getCacheTime());
          }
          RewardCacheUtil.removeUnmarkedFullBidding(slotId);
        } else if ("3".equals(wfFullScreenAd.getAdInfo().floorPrice)) {
          // Entries with floorPrice "3" come from the queue, and its head is dropped without
          // checking that it is this ad.
          UnionAdLoader.fullScreenAdQueue.remove(0);
        } else {
          for (int i = 0; i < UnionAdLoader.fullScreenWfCache.get(slotId)
              .size(); i++) {
            BLogger.e("UAD_FULL_LOG", "竞价列表排序后列表的 cpm=" + UnionAdLoader.fullScreenWfCache
                .get(slotId).get(i).getCpm() + " cacheTime=" + UnionAdLoader.fullScreenWfCache
                .get(slotId).get(i).getCacheTime());
          }
          // Any other floorPrice value drops the waterfall head for that slot, again by position
          // rather than by identity.
          UnionAdLoader.fullScreenWfCache.get(slotId).remove(0);
        }
      } catch (Exception e) {
      }
    }

    /**
     * Extracts a request id from TT, Kuaishou or GDT full-screen, interstitial, express or splash
     * objects. It returns true on a match in either the waterfall cache or fullScreenCache for the
     * slot. Unlike the reward check, it ignores validity, removes nothing and has no switch that
     * skips any cache.
     */
    public static boolean isDuplicateFullScreenAd(long slotId,
        Object ad) {
      try {
        String requestId = "";
        if (ad instanceof TTFullScreenVideoAd) {
          Map<String, Object> extraInfoMap =
              ((TTFullScreenVideoAd) ad).getMediaExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        } else if (ad instanceof TTNativeExpressAd) {
          Map<String, Object> extraInfoMap =
              ((TTNativeExpressAd) ad).getMediaExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        } else if (ad instanceof CSJSplashAd) {
          Map<String, Object> extraInfoMap =
              ((CSJSplashAd) ad).getMediaExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        } else if (ad instanceof KsFullScreenVideoAd) {
          requestId = ((KsFullScreenVideoAd) ad).getMediaExtraInfo()
              .get("llsid") + "";
        } else if (ad instanceof UnifiedInterstitialAD) {
          Map<String, Object> extraInfoMap =
              ((UnifiedInterstitialAD) ad).getExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        } else if (ad instanceof NativeExpressADView) {
          Map<String, Object> extraInfoMap =
              ((NativeExpressADView) ad).getExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        } else if (ad instanceof SplashAD) {
          Map<String, Object> extraInfoMap =
              ((SplashAD) ad).getExtraInfo();
          requestId = (String) extraInfoMap.get("request_id");
        }
        if (TextUtils.isEmpty(requestId)) {
          return false;
        }
        // deduplication
        if (UnionAdLoader.fullScreenWfCache != null && UnionAdLoader.fullScreenWfCache.size()
            > 0) {
          if (UnionAdLoader.fullScreenWfCache.containsKey(slotId)
              && UnionAdLoader.fullScreenWfCache.get(slotId) != null
              && UnionAdLoader.fullScreenWfCache.get(slotId).size()
              > 0) {
            for (int i = 0;
                i < UnionAdLoader.fullScreenWfCache.get(slotId).size();
                i++) {
              if (requestId.equals(UnionAdLoader.fullScreenWfCache.get(
                  slotId).get(i).getAdInfo().requestId)) {
                return true;
              }
            }
          }
        }

        if (UnionAdLoader.fullScreenCache != null && UnionAdLoader.fullScreenCache.size()
            > 0) {
          if (UnionAdLoader.fullScreenCache.containsKey(slotId)
              && UnionAdLoader.fullScreenCache.get(slotId) != null
              && UnionAdLoader.fullScreenCache.get(slotId).size()
              > 0) {
            for (int i = 0; i < UnionAdLoader.fullScreenCache.get(slotId).size();
                i++) {
              if (requestId.equals(UnionAdLoader.fullScreenCache.get(
                  slotId).get(i).getAdInfo().requestId)) {
                return true;
              }
            }
          }
        }
      } catch (Exception e) {
      }
      return false;
    }


    /**
     * Returns true when adInfo is null. Otherwise the threshold is the smaller of the video
     * duration and the configured reward time, or 5000 when the duration is not positive. For
     * example, a duration of 15000 with a reward time of 10000 gives 10000, so 9000 returns false
     * and 10000 returns true.
     */
    public static boolean isRewardTimeReached(UnifiedAdInfo adInfo, long localTime) {
      // 给奖励的时间
      long rewardTime = AdTool.getAdTool()
          .getAdxManager()
          .getFullAdRewardTime();
      boolean complete = true;
      if (adInfo != null) {
        // 取视频时长与奖励时间中较小者，时长未知时按5000计
        double limit = adInfo.videoDuration > 0.0
            ? (adInfo.videoDuration >= rewardTime ? rewardTime : adInfo.videoDuration)
            : 5000.0;
        // Reaching the limit exactly counts as complete.
        complete = localTime >= limit;
      }
      return complete;
    }
}
