/*
 * Checks, prunes and ranks the ad lists that UnionAdLoader and BannerPreloader keep in static maps
 * keyed by slot id, so calls here read and often change that shared state. Most has* checks walk
 * one slot's list from the end, report and remove each entry whose isValid() is false, and return
 * true when at least one valid entry is left. The getMaxCpm* and getBest* methods run those checks
 * first, gather the head of each list that passed, sort with ComparatorSort and parse the first
 * entry's cpm string. The log*Cache methods stamp rank flags on list positions against a
 * configured size. Slot ids come from AdTool's adx manager, where a negative id makes several
 * checks return early, and most exceptions are caught and turned into the default result.
 */
package com.lannevel.union.sdk.bidding;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BiddingCacheManager {

    /**
     * Rank written into UnifiedAdInfo.rank for list positions inside the configured cache size by
     * the feed, full-screen, banner, interaction and reward log methods. It is not final, so any
     * code can reassign it and change what later calls write and compare.
     */
    public static int FLAG_CACHED = 1;

    /**
     * Rank that logBiddingCache looks for before sending the time-win event, and that
     * logNewBiddingCache writes into the first positions of rewardOtherCache.
     */
    public static int FLAG_WIN = 2;

    /**
     * Rank written for every position at or beyond the configured cache size; with size 2 and four
     * entries, positions 2 and 3 get this value.
     */
    public static int FLAG_UNCACHED = 0;


    /**
     * Returns the larger head cpm of feedAdCache and feedBidCache for the slot, or 0 when neither
     * list has a valid entry. Each condition first calls the matching purge check, so expired
     * entries are removed and reported before index 0 is read; without that the head could be an
     * expired ad. There is no try block, so a cpm string that does not parse as a double throws
     * NumberFormatException to the caller. Example: heads "12.5" and "9" give 12.5; only the bid
     * list valid with head "9" gives 9.
     */
    public static double getMaxCpm(long slotId) {
        double fs_max = 0;
        if (hasValidRewardAds(slotId) && UnionAdLoader.feedAdCache.size() > 0 && UnionAdLoader.feedAdCache.containsKey(slotId) && UnionAdLoader.feedAdCache.get(slotId) != null && UnionAdLoader.feedAdCache.get(slotId).size() > 0 && UnionAdLoader.feedAdCache.get(slotId).get(0).getAdInfo() != null) {
            fs_max = Double.parseDouble(UnionAdLoader.feedAdCache.get(slotId).get(0).getAdInfo().cpm);
        }
        double fb_max = 0;
        if (hasValidAds(slotId) && UnionAdLoader.feedBidCache.size() > 0 && UnionAdLoader.feedBidCache.containsKey(slotId) && UnionAdLoader.feedBidCache.get(slotId) != null && UnionAdLoader.feedBidCache.get(slotId).size() > 0 && UnionAdLoader.feedBidCache.get(slotId).get(0).getAdInfo() != null) {
            fb_max = Double.parseDouble(UnionAdLoader.feedBidCache.get(slotId).get(0).getAdInfo().cpm);
        }

        // On a tie fs_max is returned, which equals fb_max anyway.
        if (fb_max > fs_max) {
            return fb_max;
        } else {
            return fs_max;
        }
    }

    /**
     * 检测 vivo 多阶目标价瀑布流是否有缓存
     */
    public static boolean hasValidVivoAds() {
        // The result comes from pruning UnionAdLoader.rewardAdQueue, a single list not keyed by
        // slot, so the other-slot id serves only as an on/off gate.
        boolean hasCache = false;
        try {
            // A negative other-slot id returns false before the queue is touched, so no entries
            // are pruned or reported in that case.
            if (AdTool.getAdTool().getAdxManager().getOtherAdSlotId() < 0) return hasCache;
            boolean flag = false;
            // Walking the list from the last index down lets remove(i) drop an entry without
            // shifting the indices still to be visited.
            if (UnionAdLoader.rewardAdQueue.size() > 0) {
                // The head is saved before pruning so that, when every entry turns out expired and
                // the list is emptied, that first ad can still be passed to reportShowTimeout.
                UnionRewardVideoAd temAd = UnionAdLoader.rewardAdQueue.get(0);
                for (int i = UnionAdLoader.rewardAdQueue.size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardAdQueue.get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardAdQueue.get(i));
                        UnionAdLoader.rewardAdQueue.remove(i);
                    }
                }
                // Show timeout is reported once per call, only when the queue had entries and none
                // survived; an empty queue reports nothing.
                if (!flag) {
                    AdEventReporter.reportShowTimeout(temAd);
                }
            }
            if (flag) {
                hasCache = true;
                BLogger.d("UAD_LOG", "vivo多阶目标价瀑布流缓存");
            }
        } catch (Exception e) {
        }
        return hasCache;
    }

    /**
     * Prunes the slot's feedBidCache list in place and returns whether any valid entry remains.
     * Each expired entry is reported through reportCacheTimeout and removed. Example: [valid,
     * expired, valid] visits index 2, then removes index 1, then keeps index 0, leaving two
     * entries and returning true. A missing or empty list returns false with no side effects;
     * unlike the reward checks, an all-expired list triggers no show-timeout report.
     */
    public static boolean hasValidAds(long slotId) {
        boolean hasCache = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.feedBidCache.size() > 0 && UnionAdLoader.feedBidCache.containsKey(slotId) && UnionAdLoader.feedBidCache.get(slotId) != null && UnionAdLoader.feedBidCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.feedBidCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.feedBidCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.feedBidCache.get(slotId).get(i));
                        UnionAdLoader.feedBidCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasCache = true;
            }
        } catch (Exception e) {
        }
        return hasCache;
    }

    /**
     * Prunes expired entries, reporting each as a cache timeout, from the reward and full-screen
     * caches that can serve this slot, without reporting show timeouts or returning a result.
     * rewardBidCache is pruned under the slot's own id plus the other, bidding and highest ids;
     * rewardWfCache and rewardOtherCache only under the slot's own id; fullScreenCache and
     * fullScreenWfCache under the slot's id plus each full, feed, draw and splash bidding id above
     * zero. Any exception, including one from a null adSlot, stops the pass where it is and is
     * only logged.
     */
    public static void purgeInvalidSlotAds(UnionAdSlot adSlot) {
        try {
            List<Long> slidIds = new ArrayList<>();

            slidIds.add(adSlot.getSlotId());
            Long bidingId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            Long vivoId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            Long highSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();

            // These three ids are added with no sign check, unlike the full-screen ids below; an
            // id with no map entry is skipped by containsKey, and an id equal to the slot's own is
            // pruned twice, the second pass finding nothing to remove.
            slidIds.add(vivoId);
            slidIds.add(bidingId);
            slidIds.add(highSlotId);
            for (int j = 0; j < slidIds.size(); j++) {
                if (UnionAdLoader.rewardBidCache.size() > 0 && UnionAdLoader.rewardBidCache.containsKey(slidIds.get(j)) && UnionAdLoader.rewardBidCache.get(slidIds.get(j)) != null && UnionAdLoader.rewardBidCache.get(slidIds.get(j)).size() > 0) {
                    // Backward iteration keeps remove(i) from skipping the entry that would slide
                    // into position i.
                    for (int i = UnionAdLoader.rewardBidCache.get(slidIds.get(j)).size() - 1; i >= 0; i--) {
                        if (!UnionAdLoader.rewardBidCache.get(slidIds.get(j)).get(i).isValid()) {
                            AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardBidCache.get(slidIds.get(j)).get(i));
                            UnionAdLoader.rewardBidCache.get(slidIds.get(j)).remove(i);
                        }
                    }
                }
            }
            if (UnionAdLoader.rewardWfCache.size() > 0 && UnionAdLoader.rewardWfCache.containsKey(adSlot.getSlotId()) && UnionAdLoader.rewardWfCache.get(adSlot.getSlotId()) != null && UnionAdLoader.rewardWfCache.get(adSlot.getSlotId()).size() > 0) {
                for (int i = UnionAdLoader.rewardWfCache.get(adSlot.getSlotId()).size() - 1; i >= 0; i--) {
                    if (!UnionAdLoader.rewardWfCache.get(adSlot.getSlotId()).get(i).isValid()) {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardWfCache.get(adSlot.getSlotId()).get(i));
                        UnionAdLoader.rewardWfCache.get(adSlot.getSlotId()).remove(i);
                    }
                }
            }
            if (UnionAdLoader.rewardOtherCache.size() > 0 && UnionAdLoader.rewardOtherCache.containsKey(adSlot.getSlotId()) && UnionAdLoader.rewardOtherCache.get(adSlot.getSlotId()) != null && UnionAdLoader.rewardOtherCache.get(adSlot.getSlotId()).size() > 0) {
                for (int i = UnionAdLoader.rewardOtherCache.get(adSlot.getSlotId()).size() - 1; i >= 0; i--) {
                    if (!UnionAdLoader.rewardOtherCache.get(adSlot.getSlotId()).get(i).isValid()) {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardOtherCache.get(adSlot.getSlotId()).get(i));
                        UnionAdLoader.rewardOtherCache.get(adSlot.getSlotId()).remove(i);
                    }
                }
            }

            // Full-screen ids are filtered by > 0, so a zero or negative configured id is left out
            // entirely.
            List<Long> fullAdSlots = new ArrayList<>();
            fullAdSlots.add(adSlot.getSlotId());

            // The full, feed, draw and splash bidding ids all go into this list regardless of
            // adSlot, so full-screen ads cached under any of them are pruned on every call.
            Long interBidingId = AdTool.getAdTool().getAdxManager().getFullBiddingSlotId();
            if (interBidingId > 0)
                fullAdSlots.add(interBidingId);

            Long feedBiddingId = AdTool.getAdTool().getAdxManager().getFeedBiddingSlotId();
            if (feedBiddingId > 0)
                fullAdSlots.add(feedBiddingId);

            Long drawBiddingId = AdTool.getAdTool().getAdxManager().getDrawBiddingSlotId();
            if (drawBiddingId > 0)
                fullAdSlots.add(drawBiddingId);

            Long splashBiddingId = AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId();
            if (splashBiddingId > 0)
                fullAdSlots.add(splashBiddingId);

            for (int j = 0; j < fullAdSlots.size(); j++) {
                if (UnionAdLoader.fullScreenCache.size() > 0 && UnionAdLoader.fullScreenCache.containsKey(fullAdSlots.get(j)) && UnionAdLoader.fullScreenCache.get(fullAdSlots.get(j)) != null && UnionAdLoader.fullScreenCache.get(fullAdSlots.get(j)).size() > 0) {
                    for (int i = UnionAdLoader.fullScreenCache.get(fullAdSlots.get(j)).size() - 1; i >= 0; i--) {
                        if (!UnionAdLoader.fullScreenCache.get(fullAdSlots.get(j)).get(i).isValid()) {
                            AdEventReporter.reportCacheTimeout(UnionAdLoader.fullScreenCache.get(fullAdSlots.get(j)).get(i));
                            UnionAdLoader.fullScreenCache.get(fullAdSlots.get(j)).remove(i);
                        }
                    }
                }
                if (UnionAdLoader.fullScreenWfCache.size() > 0 && UnionAdLoader.fullScreenWfCache.containsKey(fullAdSlots.get(j)) && UnionAdLoader.fullScreenWfCache.get(fullAdSlots.get(j)) != null && UnionAdLoader.fullScreenWfCache.get(fullAdSlots.get(j)).size() > 0) {
                    for (int i = UnionAdLoader.fullScreenWfCache.get(fullAdSlots.get(j)).size() - 1; i >= 0; i--) {
                        if (!UnionAdLoader.fullScreenWfCache.get(fullAdSlots.get(j)).get(i).isValid()) {
                            AdEventReporter.reportCacheTimeout(UnionAdLoader.fullScreenWfCache.get(fullAdSlots.get(j)).get(i));
                            UnionAdLoader.fullScreenWfCache.get(fullAdSlots.get(j)).remove(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "checkIsReady error:" + e.getMessage());
        }
    }

    /**
     * Prunes rewardBidCache under the other-slot id and returns whether a valid entry remains; a
     * negative id returns false at once. When the list had entries and all expired, the saved head
     * is reported as a show timeout. flag lives outside the try, so if an exception hits after a
     * valid entry was seen, the method still logs and returns true.
     */
    public static boolean hasValidOtherAds() {
        boolean hasCache = false;
        boolean flag = false;
        try {
            Long slotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            if (slotId < 0) return hasCache;
            if (UnionAdLoader.rewardBidCache.size() > 0 && UnionAdLoader.rewardBidCache.containsKey(slotId) && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                UnionRewardVideoAd temAd = UnionAdLoader.rewardBidCache.get(slotId).get(0);
                for (int i = UnionAdLoader.rewardBidCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardBidCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardBidCache.get(slotId).get(i));
                        UnionAdLoader.rewardBidCache.get(slotId).remove(i);
                    }
                }
                if (!flag) {
                    AdEventReporter.reportShowTimeout(temAd);
                }
            }
        } catch (Exception e) {
        }

        if (flag) {
            hasCache = true;
            BLogger.d("UAD_LOG", "06场景瀑布流存在缓存激励视频");
        }
        return hasCache;
    }

    /**
     * Decides whether to request the highest-value slot. A negative highest id returns false.
     * deviceId is parsed as a double and, when it reaches getHmpc(), the "isHUser" preference is
     * set true; nothing here sets it back, so once true it stays true on later calls. The stored
     * flag is copied into the static UnionAdLoader.isWaterfallReady, and a flagged device is
     * refused only when highestRewardCache or highestFullScreenCache already holds two or more
     * entries for that slot. Example: hmpc 100, deviceId "150" and one cached reward entry give
     * true; two entries give false.
     */
    public static boolean shouldRequestHighValue(String deviceId) {
        Boolean isHUser;
        long slotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
        if (slotId < 0) {
            return false;
        }
        long hmpc = AdTool.getAdTool().getAdxManager().getHmpc();
        // There is no try block, so deviceId must parse as a number; otherwise
        // NumberFormatException reaches the caller before any state changes.
        if (Double.parseDouble(deviceId) >= hmpc) {
            SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).putBoolean("isHUser", true);
        }
        // Reading the preference back, rather than using the comparison, means a device flagged on
        // an earlier call stays flagged even when the current value is below hmpc.
        isHUser = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getBoolean("isHUser", false);
        UnionAdLoader.isWaterfallReady = isHUser;
        BLogger.d("UAD_FIVE", "该设备是否是高价值设置 isHUser -->" + UnionAdLoader.isWaterfallReady);
        if (!UnionAdLoader.isWaterfallReady) {
            return false;
        } else {
            // The limit is size > 1, so a slot with exactly one cached entry still allows another
            // high-value request.
            if (UnionAdLoader.highestRewardCache.containsKey(slotId) && UnionAdLoader.highestRewardCache.get(slotId) != null && UnionAdLoader.highestRewardCache.get(slotId).size() > 1) {
                BLogger.d("UAD_FIVE", "高价瀑布流缓存size>1,不再进行高价请求");
                return false;
            }
            if (UnionAdLoader.highestFullScreenCache.containsKey(slotId) && UnionAdLoader.highestFullScreenCache.get(slotId) != null && UnionAdLoader.highestFullScreenCache.get(slotId).size() > 1) {
                BLogger.d("UAD_FIVE", "高价瀑布流缓存size>1,不再进行高价请求");
                return false;
            }
        }
        return true;
    }

    /**
     * Prunes both rewardWfCache and rewardOtherCache for the slot and returns true when either
     * still holds a valid entry. Both lists are always walked, since flag is only set and never
     * used to stop early, so a call cleans both even when the first already has a valid ad. No
     * show timeout is reported here; errors are logged and give false.
     */
    public static boolean hasValidThirdBiddingAds(long slotId) {
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.rewardWfCache.size() > 0 && UnionAdLoader.rewardWfCache.containsKey(slotId) && UnionAdLoader.rewardWfCache.get(slotId) != null && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.rewardWfCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardWfCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardWfCache.get(slotId).get(i));
                        UnionAdLoader.rewardWfCache.get(slotId).remove(i);
                    }
                }
            }
            if (UnionAdLoader.rewardOtherCache.size() > 0 && UnionAdLoader.rewardOtherCache.containsKey(slotId) && UnionAdLoader.rewardOtherCache.get(slotId) != null && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.rewardOtherCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardOtherCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardOtherCache.get(slotId).get(i));
                        UnionAdLoader.rewardOtherCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
            Log.e("UAD", "hasThridBiddingRewardBuff error:" + e.getMessage());
        }
        return hasNew;
    }

    /**
     * Read-only: true when the slot's rewardWfCache list is non-empty, counting expired entries
     * too; nothing is pruned or reported.
     */
    private static boolean hasBiddingCache(long slotId) {
        boolean hasNew = false;
        try {
            if (UnionAdLoader.rewardWfCache.size() > 0 && UnionAdLoader.rewardWfCache.containsKey(slotId) && UnionAdLoader.rewardWfCache.get(slotId) != null && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }

    /**
     * Besides logging, this writes ranks: the first getFeedBiddingCacheSize() positions of the
     * slot's feedBidCache list get FLAG_CACHED and the rest FLAG_UNCACHED. A configured size of
     * zero or less returns after the size log and leaves ranks untouched. Example: size 2 and
     * three entries mark positions 0 and 1 cached and position 2 uncached. A slot with no list
     * makes the size lookup throw, which is caught and logged.
     */
    public static void logFeedBiddingCache(long slotId) {
        try {
            int configeCacheNumber = AdTool.getAdTool().getAdxManager().getFeedBiddingCacheSize();
            // The list size is read once here, so the loop relies on the list not changing while
            // it marks.
            int realityCacheNumber = UnionAdLoader.feedBidCache.get(slotId).size();
            BLogger.d("UAD_FEED_LOG", "feedCache1 处理feed bid缓存，服务器下发bid缓存大小：" + configeCacheNumber + " 实际bid大小：" + realityCacheNumber);
            if (configeCacheNumber <= 0) {
                return;
            }
            for (int i = 0; i < realityCacheNumber; i++) {
                if (i < configeCacheNumber) {
                    UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().rank = FLAG_CACHED;
                    BLogger.d("UAD_FEED_LOG", "feedCache1 标记前N缓存位置：" + i + " cpm:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().cpm + " source:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().source + " unitId:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().unitId + " flag:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().rank);
                } else {
                    UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().rank = FLAG_UNCACHED;
                    BLogger.d("UAD_FEED_LOG", "feedCache1 标记非缓存位置：" + i + " cpm:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().cpm + " source:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().source + " unitId:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().unitId + " flag:" + UnionAdLoader.feedBidCache.get(slotId).get(i).getAdInfo().rank);
                }
            }
        } catch (Exception e) {
            BLogger.d("UAD_FEED_LOG", "feedCache1 handleFeedBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * Looks at rewardBidCache under the first of slotId, the highest id, the other id and the
     * bidding id whose list is non-empty, and returns true only when that one list has no valid
     * entry. Later ids are not looked at once a non-empty list is found, so a list of expired ads
     * under the slot's own id yields true even when another id holds valid ads. No list, no
     * entries or an exception all give false; nothing is removed.
     */
    private static boolean isCacheEmpty(long slotId) {
        boolean hasNew = true;
        try {
            // These ids are boxed Longs, so containsKey matches them by value against the map's
            // Long keys.
            Long highSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            Long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            Long bidingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (UnionAdLoader.rewardBidCache.containsKey(slotId) && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.rewardBidCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardBidCache.get(slotId).get(i).isValid()) {
                        hasNew = false;
                    }
                }
                return hasNew;
            } else if (UnionAdLoader.rewardBidCache.containsKey(highSlotId) && UnionAdLoader.rewardBidCache.get(highSlotId) != null && UnionAdLoader.rewardBidCache.get(highSlotId).size() > 0) {
                for (int i = UnionAdLoader.rewardBidCache.get(highSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardBidCache.get(highSlotId).get(i).isValid()) {
                        hasNew = false;
                    }
                }
                return hasNew;
            } else if (UnionAdLoader.rewardBidCache.containsKey(otherSlotId) && UnionAdLoader.rewardBidCache.get(otherSlotId) != null && UnionAdLoader.rewardBidCache.get(otherSlotId).size() > 0) {
                for (int i = UnionAdLoader.rewardBidCache.get(otherSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardBidCache.get(otherSlotId).get(i).isValid()) {
                        hasNew = false;
                    }
                }
                return hasNew;

            } else if (UnionAdLoader.rewardBidCache.containsKey(bidingSlotId) && UnionAdLoader.rewardBidCache.get(bidingSlotId) != null && UnionAdLoader.rewardBidCache.get(bidingSlotId).size() > 0) {
                for (int i = UnionAdLoader.rewardBidCache.get(bidingSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardBidCache.get(bidingSlotId).get(i).isValid()) {
                        hasNew = false;
                    }
                }
                return hasNew;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Marks ranks in the slot's fullScreenCache list using getBiddingCacheSize(), the same
     * configured size logBiddingCache uses for rewardWfCache. Only positions inside the size are
     * logged; later positions are silently set to FLAG_UNCACHED. A size of zero or less returns
     * without marking, and a missing list throws inside the size log, which is caught and logged
     * as an error.
     */
    public static void logFullBiddingCache(long slotId) {
        try {
            int configeCacheNumber = AdTool.getAdTool().getAdxManager().getBiddingCacheSize();
            BLogger.d("UAD_FULL_LOG", "处理bidding缓存，服务器配置bidding缓存大小=" + configeCacheNumber + " 实际bidding缓存大小=" + UnionAdLoader.fullScreenCache.get(slotId).size());
            if (configeCacheNumber <= 0) {
                return;
            }
            for (int i = 0; i < UnionAdLoader.fullScreenCache.get(slotId).size(); i++) {
                if (i < configeCacheNumber) {
                    UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().rank = FLAG_CACHED;
                    BLogger.d("UAD_FULL_LOG", "标记缓存位置pos=" + i + " cpm=" + UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().cpm + " unitId=" + UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().unitId);
                } else {
                    UnionAdLoader.fullScreenCache.get(slotId).get(i).getAdInfo().rank = FLAG_UNCACHED;
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_FULL_LOG", "handleFullBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * 获取当前广告位的竞价缓存状态
     */
    public static String getBiddingStatus(long slotId) {
        // Classifies the slot's cached bidding state without pruning anything, since each helper
        // it calls only reads. "1": no bid list for the slot and no reward bid list under any of
        // the four ids. "2": the bid list exists but every entry is expired, and the first
        // non-empty reward bid list also has no valid entry. "3": a bid list exists, no reward bid
        // list does, the slot has no Bso list, and the head cpm of rewardWfCache is at most a
        // positive average cpm. Anything else, or an exception, gives an empty string.
        try {
            boolean isBidStatus = !hasBidCacheForSlot(slotId) && !hasAnyRewardBidCache(slotId);
            if (isBidStatus) return "1";
            boolean isListen = isBiddingCacheReady(slotId) && isCacheEmpty(slotId);
            if (isListen) return "2";
            // With no Bso list, hasBidCacheForSlot was true only because rewardWfCache had entries
            // for this slot, which is why the get(0) below has an element to read.
            boolean isListenFeed = hasBidCacheForSlot(slotId) && !hasAnyRewardBidCache(slotId);
            if (isListenFeed) {
                List<AdSetting.Data.As.Wf.Bso> bsoList_p = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
                if (bsoList_p == null || bsoList_p.size() == 0) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    double thirdCpm = Double.parseDouble(UnionAdLoader.rewardWfCache.get(slotId).get(0).getCpm());
                    // Example: average 10 with head cpm "8" returns "3"; head "12" or an average
                    // of 0 falls through to "".
                    if (thirdCpm <= avgCpm && avgCpm > 0) {
                        return "3";
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 场景内激励视频缓存获取最大CPM
     */
    public static double getMaxCpmReward(long slotId) {
        // Returns the cpm of the entry ComparatorSort places first among the heads of the slot's
        // reward caches, -1 when nothing was cached, or -2 when entries existed before pruning but
        // none survived. hasCache is measured before any check runs, which is what lets -2 be told
        // apart from -1. Each has* call prunes its list first, so the head it adds is a valid
        // entry, and several of them also report show timeouts. Any exception returns -1, since
        // ch_cpm is only assigned as the last step of each branch.
        double ch_cpm = -1d;
        boolean hasCache = false;
        List<UnionRewardVideoAd> rv_ads = new ArrayList<>();
        try {
            Long highSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            Long bidingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            Long vivoId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();

            // highestRewardCache.size() counts slots, not ads, so any key in that map, even one
            // holding an empty list, sets hasCache.
            if ((UnionAdLoader.rewardBidCache.containsKey(slotId) && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) || UnionAdLoader.highestRewardCache.size() > 0 || (UnionAdLoader.rewardBidCache.containsKey(bidingSlotId) && UnionAdLoader.rewardBidCache.get(bidingSlotId).size() > 0)
                    || (UnionAdLoader.rewardBidCache.containsKey(vivoId) && UnionAdLoader.rewardBidCache.get(vivoId).size() > 0) || (UnionAdLoader.rewardOtherCache.containsKey(slotId) && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0)
                    || (UnionAdLoader.rewardWfCache.containsKey(slotId) && UnionAdLoader.rewardWfCache.get(slotId).size() > 0)) {
                hasCache = true;
            }
            if (hasRewardBuff(slotId)) {
                rv_ads.add(UnionAdLoader.rewardBidCache.get(slotId).get(0));
            }
            if (hasHighRewardBuff()) {
                rv_ads.add(UnionAdLoader.highestRewardCache.get(highSlotId).get(0));
            }
            if (hasBiddingRewardBuff()) {
                rv_ads.add(UnionAdLoader.rewardBidCache.get(bidingSlotId).get(0));
            }
            if (hasValidOtherAds()) {
                rv_ads.add(UnionAdLoader.rewardBidCache.get(vivoId).get(0));
            }
            // Both lists are re-checked for entries because hasValidThirdBiddingAds returns true
            // when only one of them has a valid ad, and the other may be empty.
            if (hasValidThirdBiddingAds(slotId)) {
                if (UnionAdLoader.rewardOtherCache.containsKey(slotId) && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0) {
                    rv_ads.add(UnionAdLoader.rewardOtherCache.get(slotId).get(0));
                }
                if (UnionAdLoader.rewardWfCache.containsKey(slotId) && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
                    rv_ads.add(UnionAdLoader.rewardWfCache.get(slotId).get(0));
                }
            }

            if (rv_ads.size() > 0) {
                // Example: heads with cpm "5" and "7" are sorted together, and the cpm of
                // whichever comes first after sorting is parsed and returned.
                Collections.sort(rv_ads, new ComparatorSort());
                BLogger.d("UAD_LOG", rv_ads.get(0).getAdInfo().slotId + " 场景cpm最高缓存信息 source=" + rv_ads.get(0).getAdInfo().source + " cpm=" + rv_ads.get(0).getAdInfo().cpm + " unitId=" + rv_ads.get(0).getAdInfo().unitId);
                ch_cpm = Double.parseDouble(rv_ads.get(0).getAdInfo().cpm);
            } else if (hasCache) {
                ch_cpm = -2d;
            }
        } catch (Exception e) {
        }
        return ch_cpm;
    }

    /**
     * Read-only: true when rewardBidCache has a non-empty list, expired entries included, under
     * the slot's id, the highest id, the other id or the bidding id, tried in that order until one
     * matches. An exception leaves the false default.
     */
    private static boolean hasAnyRewardBidCache(long slotId) {
        boolean hasWf = false;
        try {
            Long highSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            Long vivoId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            Long bidingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (UnionAdLoader.rewardBidCache.containsKey(slotId) && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                hasWf = true;
            } else if (UnionAdLoader.rewardBidCache.containsKey(highSlotId) && UnionAdLoader.rewardBidCache.get(highSlotId) != null && UnionAdLoader.rewardBidCache.get(highSlotId).size() > 0) {
                hasWf = true;
            } else if (UnionAdLoader.rewardBidCache.containsKey(vivoId) && UnionAdLoader.rewardBidCache.get(vivoId) != null && UnionAdLoader.rewardBidCache.get(vivoId).size() > 0) {
                hasWf = true;
            } else if (UnionAdLoader.rewardBidCache.containsKey(bidingSlotId) && UnionAdLoader.rewardBidCache.get(bidingSlotId) != null && UnionAdLoader.rewardBidCache.get(bidingSlotId).size() > 0) {
                hasWf = true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return hasWf;
    }

    /**
     * Ranks the slot's BannerPreloader.biddingCache entries: positions below
     * getBannerBiddingCacheSize() get FLAG_CACHED and the rest FLAG_UNCACHED, each logged with its
     * floorPrice. A configured size of zero or less returns after the first log, and a missing
     * list throws at the size lookup, which is caught and logged.
     */
    public static void logBannerBiddingCache(long slotId) {
        try {
            int configeCacheNumber = AdTool.getAdTool().getAdxManager().getBannerBiddingCacheSize();
            int realityCacheNumber = BannerPreloader.biddingCache.get(slotId).size();
            BLogger.d("UAD_BANNER_LOG", "处理banner bidding缓存，服务器配置banner bidding缓存大小=" + configeCacheNumber + " 实际Banner bidding缓存大小：" + realityCacheNumber);
            if (configeCacheNumber <= 0) {
                return;
            }
            for (int i = 0; i < realityCacheNumber; i++) {
                if (i < configeCacheNumber) {
                    BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().rank = FLAG_CACHED;
                    BLogger.d("UAD_BANNER_LOG", "标记banner bidding缓存位置pos:" + i + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().cpm + " source:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().source + " unitId:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().unitId + " Wf_switch:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().floorPrice + " flag:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().rank);
                } else {
                    BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().rank = FLAG_UNCACHED;
                    BLogger.d("UAD_BANNER_LOG", "非标记banner bidding缓存位置pos:" + i + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().cpm + " source:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().source + " unitId:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().unitId + " Wf_switch:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().floorPrice + " flag:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().rank);
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BANNER_LOG", "handleBannerBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * Prunes the slot's interactionBidCache list, reporting each expired entry as a cache timeout,
     * and returns whether a valid entry remains; getMaxCpmInteraction repeats the same walk
     * inline.
     */
    public static boolean hasValidInteractionAds(long slotId) {
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.interactionBidCache.size() > 0 && UnionAdLoader.interactionBidCache.containsKey(slotId) && UnionAdLoader.interactionBidCache.get(slotId) != null && UnionAdLoader.interactionBidCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.interactionBidCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.interactionBidCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.interactionBidCache.get(slotId).get(i));
                        UnionAdLoader.interactionBidCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }


    /**
     * 场景内全屏视频缓存获取最大CPM
     */
    public static double getMaxCpmFullScreen(long slotId) {
        // Returns the cpm of the first entry after ComparatorSort among the heads of the slot's
        // fullScreenWfCache and fullScreenCache lists, each pruned first. Unlike the reward and
        // interaction versions there is no -2 case: no valid head, or any exception, gives -1.
        // getBestCpm relies on that negative result to fall back to the reward caches.
        double ec_cpm = -1;
        List<UnionFullScreenVideoAd> fv_ads = new ArrayList<>();
        try {
            if (hasValidFullScreenAds(slotId)) {
                fv_ads.add(UnionAdLoader.fullScreenWfCache.get(slotId).get(0));
            }
            if (hasValidFullScreenBid(slotId)) {
                fv_ads.add(UnionAdLoader.fullScreenCache.get(slotId).get(0));
            }
            if (fv_ads.size() > 0) {
                Collections.sort(fv_ads, new ComparatorSort());
                BLogger.d("UAD_LOG", fv_ads.get(0).getAdInfo().slotId + " 场景cpm最高缓存信息 source=" + fv_ads.get(0).getAdInfo().source + " cpm=" + fv_ads.get(0).getAdInfo().cpm + " unitId=" + fv_ads.get(0).getAdInfo().unitId);
                ec_cpm = Double.parseDouble(fv_ads.get(0).getAdInfo().cpm);
            }
        } catch (Exception e) {

        }
        return ec_cpm;
    }

    /**
     * Returns the index of the first entry in lt whose cpm is at most the cached threshold, or
     * lt.size() when none is or the slot has no high cache. The threshold is the head cpm of
     * highestRewardCache, raised to a bid head cpm when isBiddingJD() holds and the slot has a bid
     * cache; highestFullScreenCache is used only when the reward list is empty, with no bid
     * adjustment. Example: lt cpms 30, 20, 10 and threshold 15 give 2; threshold 25 gives 1;
     * threshold 5 gives 3. lt must not be null, since its size is read outside the try.
     */
    public static int getHighOffset(long slotId, List<AdSetting.Data.As.Wf.So> lt) {
        int highOffset_new = lt.size();
        try {
            if (UnionAdLoader.highestRewardCache.size() > 0 && UnionAdLoader.highestRewardCache.containsKey(slotId) && UnionAdLoader.highestRewardCache.get(slotId) != null && UnionAdLoader.highestRewardCache.get(slotId).size() > 0) {
                double cpmMax = 0;
                cpmMax = Double.parseDouble(UnionAdLoader.highestRewardCache.get(slotId).get(0).getCpm());
                // The inner try means a bid cpm that fails to parse only drops the bid adjustment;
                // the high-cache cpm is still used as the threshold.
                try {
                    double bidCpm = 0;
                    // The bid cpm prefers the head of rewardWfCache and falls back to the head of
                    // rewardOtherCache; neither list is pruned first, so that head may be an
                    // expired entry.
                    if (AdTool.getAdTool().getAdxManager().isBiddingJD() && hasBidCacheForSlot(slotId)) {
                        if (hasBiddingCache(slotId)) {
                            UnionRewardVideoAd mAd = UnionAdLoader.rewardWfCache.get(slotId).get(0);
                            bidCpm = Double.parseDouble(mAd.getCpm());
                        } else {
                            if (hasValidNewBiddingAds(slotId)) {
                                UnionRewardVideoAd mAd = UnionAdLoader.rewardOtherCache.get(slotId).get(0);
                                bidCpm = Double.parseDouble(mAd.getCpm());
                            }
                        }
                    }
                    if (bidCpm > cpmMax) {
                        cpmMax = bidCpm;
                    }
                } catch (Exception e) {

                }
                // break keeps the first matching index; without it the last match would win.
                for (int i = 0; i < lt.size(); i++) {
                    if (Double.parseDouble(lt.get(i).getCpm()) <= cpmMax) {
                        BLogger.d("UAD_LOG", "highOffset=" + highOffset_new);
                        highOffset_new = i;
                        break;
                    }
                }
            } else if (UnionAdLoader.highestFullScreenCache.size() > 0 && UnionAdLoader.highestFullScreenCache.containsKey(slotId) && UnionAdLoader.highestFullScreenCache.get(slotId) != null && UnionAdLoader.highestFullScreenCache.get(slotId).size() > 0) {
                for (int i = 0; i < lt.size(); i++) {
                    if (Double.parseDouble(lt.get(i).getCpm()) <= Double.parseDouble(UnionAdLoader.highestFullScreenCache.get(slotId).get(0).getCpm())) {
                        highOffset_new = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "getHighOffset error:" + e.getMessage());
        }
        BLogger.d("UAD_LOG", "highOffset -->" + highOffset_new);
        return highOffset_new;
    }

    /**
     * 高价场景 是否有瀑布流缓存
     */
    public static boolean hasHighRewardBuff() {
        // Prunes highestRewardCache under the highest id and returns whether a valid entry
        // remains, reporting the saved head as a show timeout when every entry expired. A negative
        // highest id returns false with nothing pruned; errors are logged and give false.
        boolean hasNew = false;
        try {
            Long slotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            if (slotId < 0) return hasNew;
            boolean flag = false;
            if (UnionAdLoader.highestRewardCache.size() > 0 && UnionAdLoader.highestRewardCache.containsKey(slotId) && UnionAdLoader.highestRewardCache.get(slotId) != null && UnionAdLoader.highestRewardCache.get(slotId).size() > 0) {
                UnionRewardVideoAd temAd = UnionAdLoader.highestRewardCache.get(slotId).get(0);
                for (int i = UnionAdLoader.highestRewardCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.highestRewardCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.highestRewardCache.get(slotId).get(i));
                        UnionAdLoader.highestRewardCache.get(slotId).remove(i);
                    }
                }
                if (!flag) {
                    AdEventReporter.reportShowTimeout(temAd);
                }
            }
            if (flag) {
                hasNew = true;
                BLogger.d("UAD_LOG", "高价瀑布流存在缓存激励视频");
            }
        } catch (Exception e) {
            Log.e("UAD", "hasHighRewardBuff error:" + e.getMessage());
        }
        return hasNew;
    }

    /**
     * 当前激励视频广告位是否有瀑布流缓存
     */
    public static boolean hasRewardBuff(long slotId) {
        // Same prune-and-report walk over rewardBidCache under the given slot id, including the
        // show-timeout report for a list whose entries all expired. getMaxCpmReward relies on this
        // pruning so that the head it takes afterwards is a valid ad.
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.rewardBidCache.size() > 0 && UnionAdLoader.rewardBidCache.containsKey(slotId) && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                UnionRewardVideoAd temAd = UnionAdLoader.rewardBidCache.get(slotId).get(0);
                for (int i = UnionAdLoader.rewardBidCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardBidCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardBidCache.get(slotId).get(i));
                        UnionAdLoader.rewardBidCache.get(slotId).remove(i);
                    }
                }
                if (!flag) {
                    AdEventReporter.reportShowTimeout(temAd);
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
            Log.e("UAD", "hasBuff error:" + e.getMessage());
        }
        return hasNew;
    }

    /**
     * Prunes the drawVideoCache list for the slot's id and returns whether a valid entry remains;
     * a null adSlot throws inside the try and gives false.
     */
    public static boolean hasSlotBuff(UnionAdSlot adSlot) {
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.drawVideoCache.size() > 0 && UnionAdLoader.drawVideoCache.containsKey(adSlot.getSlotId()) && UnionAdLoader.drawVideoCache.get(adSlot.getSlotId()) != null && UnionAdLoader.drawVideoCache.get(adSlot.getSlotId()).size() > 0) {
                for (int i = UnionAdLoader.drawVideoCache.get(adSlot.getSlotId()).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.drawVideoCache.get(adSlot.getSlotId()).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.drawVideoCache.get(adSlot.getSlotId()).get(i));
                        UnionAdLoader.drawVideoCache.get(adSlot.getSlotId()).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }

    /**
     * 判断是否有关联广告位的缓存
     */
    public static boolean hasAdPositionCache(String adId) {
        // Scans every list in rewardBidCache for an ad whose unitId equals adId and whose own slot
        // passes wfIsBf(). Entries are not checked with isValid() or pruned, so an expired match
        // still counts, and the loop runs over all entries without stopping at the first hit. A
        // null adId throws once any entry is compared, which is logged and gives false.
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.rewardBidCache.size() > 0) {
                Iterator <Map.Entry <Long, List <UnionRewardVideoAd>>> iterator = UnionAdLoader.rewardBidCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry <Long, List <UnionRewardVideoAd>> next = iterator.next();
                    if (next.getValue() != null && next.getValue().size() > 0) {
                        for (int i = 0; i < next.getValue().size(); i++) {
                            if (adId.equals(next.getValue().get(i).getAdInfo().unitId) && AdTool.getAdTool().getAdxManager().wfIsBf(next.getValue().get(i).getAdInfo().slotId)) {
                                flag = true;
                            }

                        }
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
            Log.e("UAD", "hasBuff error:" + e.getMessage());
        }
        if (hasNew) {
            BLogger.d("UAD_LOG", adId + "广告位已经存在缓存");
        }
        return hasNew;
    }

    /**
     * Picks the bid cache by configuration: with no Bso list for the slot it checks rewardWfCache,
     * otherwise rewardOtherCache. Only non-emptiness is tested, so expired entries count; nothing
     * is pruned.
     */
    public static boolean hasBidCacheForSlot(long slotId) {
        try {
            List <AdSetting.Data.As.Wf.Bso> threeList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
            if (threeList == null || threeList.size() == 0) {
                if (UnionAdLoader.rewardWfCache.containsKey(slotId) && UnionAdLoader.rewardWfCache.get(slotId) != null && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
                    return true;
                }
            } else {
                if (UnionAdLoader.rewardOtherCache.containsKey(slotId) && UnionAdLoader.rewardOtherCache.get(slotId) != null && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 记录最近展示的cpm
     *
     * @param cpm
     *            cpm
     *
     */
    public static void recordShowCpm(String cpm) {
        // Keeps UnionAdLoader.cpmHistory as a sliding window of the last getShowCount() shown
        // cpms. requestIndex is bumped before the count is checked, so calls made while the count
        // is zero or less still advance it. For the first N calls the value is appended; after
        // that the oldest is dropped and the new one appended, so with a fixed N the size stays at
        // N. Example with N = 3: 1, 2, 3 gives [1, 2, 3], and a fourth call with 4 gives [2, 3,
        // 4]. cpm must parse as a double.
        try {
            UnionAdLoader.requestIndex++;
            int showCpmNumber = AdTool.getAdTool().getAdxManager().getShowCount();
            if (showCpmNumber <= 0) {
                return;
            }
            if (UnionAdLoader.requestIndex <= showCpmNumber) {
                UnionAdLoader.cpmHistory.add(Double.parseDouble(cpm));
                BLogger.d("UAD_MOVE_LOG", "handleShowCpmList showCpmList:" + UnionAdLoader.cpmHistory.toString());
            } else {
                UnionAdLoader.cpmHistory.remove(0);
                UnionAdLoader.cpmHistory.add(Double.parseDouble(cpm));
                BLogger.d("UAD_MOVE_LOG", "handleShowCpmList showCpmListN+1次后:" + UnionAdLoader.cpmHistory.toString());
            }
        } catch (Exception e) {
            BLogger.e("UAD_MOVE_LOG", "handleShowCpmList showCpmList error:" + e.getMessage());
        }
    }

    /**
     * 当前竟价场景 是否有瀑布流缓存
     */
    public static boolean hasBiddingRewardBuff() {
        // Prunes rewardBidCache under the bidding slot id and returns whether a valid entry
        // remains; a negative id returns false at once. As in hasValidOtherAds, flag sits outside
        // the try, so a valid entry seen before an exception still yields true and the log line.
        boolean hasBidding = false;
        boolean flag = false;
        try {
            Long slotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (slotId < 0) return hasBidding;
            if (UnionAdLoader.rewardBidCache.size() > 0 && UnionAdLoader.rewardBidCache.containsKey(slotId) && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                UnionRewardVideoAd temAd = UnionAdLoader.rewardBidCache.get(slotId).get(0);
                for (int i = UnionAdLoader.rewardBidCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.rewardBidCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.rewardBidCache.get(slotId).get(i));
                        UnionAdLoader.rewardBidCache.get(slotId).remove(i);
                    }
                }
                if (!flag) {
                    AdEventReporter.reportShowTimeout(temAd);
                }
            }
        } catch (Exception e) {
        }

        if (flag) {
            hasBidding = true;
            BLogger.d("UAD_LOG", "竞价瀑布流存在缓存激励视频");
        }
        return hasBidding;
    }

    /**
     * Prunes the slot's splashWfCache list, reporting each expired entry as a cache timeout, and
     * returns whether a valid one remains.
     */
    public static boolean hasValidPreloadAds(long slotId) {
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.splashWfCache.size() > 0 && UnionAdLoader.splashWfCache.containsKey(slotId) &&UnionAdLoader.splashWfCache.get(slotId) != null && UnionAdLoader.splashWfCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.splashWfCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.splashWfCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.splashWfCache.get(slotId).get(i));
                        UnionAdLoader.splashWfCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }


    /**
     * Ranks the slot's rewardWfCache list against getBiddingCacheSize(): positions inside the size
     * become FLAG_CACHED, the rest FLAG_UNCACHED. Before a position inside the size is
     * overwritten, an entry still ranked FLAG_WIN sends the "ad_bid_time_win" event; doing it
     * after would never see FLAG_WIN. Because the rank is then replaced, a repeat call reports
     * that entry again only if something sets FLAG_WIN once more. Any failure inside the event
     * send is swallowed so marking continues.
     */
    public static void logBiddingCache(long fullRewardBiddingSlotId) {
        try {
            int configeCacheNumber = AdTool.getAdTool().getAdxManager().getBiddingCacheSize();
            BLogger.d("UAD_BIDDING_CACHE_LOG", "处理bidding缓存，服务器配置bidding缓存大小=" + configeCacheNumber + " 实际bidding缓存大小=" + UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).size());
            if (configeCacheNumber <= 0) {
                return;
            }
            for (int i = 0; i < UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).size(); i++) {
                if (i < configeCacheNumber) {
                    if (UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).get(i).getAdInfo().rank == FLAG_WIN) {
                        UnifiedAdInfo ad = UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).get(i).getAdInfo();
                        try {
                            BLogger.d("UAD_BIDDING_CACHE_LOG", "biddingTimeWin：cpm=" + ad.cpm);
                            ReportHandler.onEvent("ad_bid_time_win", AdEventReporter.buildAdParams(ad));
                        } catch (Exception e) {
                        }
                    }
                    UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).get(i).getAdInfo().rank = FLAG_CACHED;
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "标记缓存位置pos=" + i + " cpm=" + UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).get(i).getAdInfo().cpm + " unitId=" + UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).get(i).getAdInfo().unitId + " source:" + UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).get(i).getAdInfo().source);
                } else {
                    UnionAdLoader.rewardWfCache.get(fullRewardBiddingSlotId).get(i).getAdInfo().rank = FLAG_UNCACHED;
                }
            }

        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "handleBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * Prunes the slot's fullScreenWfCache list and returns whether a valid entry remains;
     * getMaxCpmFullScreen calls it before reading that list's head.
     */
    public static boolean hasValidFullScreenAds(long slotId) {
        boolean hasFALLFullNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.fullScreenWfCache.size() > 0 && UnionAdLoader.fullScreenWfCache.containsKey(slotId) && UnionAdLoader.fullScreenWfCache.get(slotId) != null && UnionAdLoader.fullScreenWfCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.fullScreenWfCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.fullScreenWfCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.fullScreenWfCache.get(slotId).get(i));
                        UnionAdLoader.fullScreenWfCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasFALLFullNew = true;
            }
        } catch (Exception e) {
        }
        return hasFALLFullNew;
    }

    /**
     * 是否有定时竞价缓存
     */
    private static boolean hasValidNewBiddingAds(long f_slotId) {
        // Read-only counterpart of hasBiddingCache for rewardOtherCache: true for any non-empty
        // list, expired entries included.
        boolean hasNew = false;
        try {
            if (UnionAdLoader.rewardOtherCache.size() > 0 && UnionAdLoader.rewardOtherCache.containsKey(f_slotId) && UnionAdLoader.rewardOtherCache.get(f_slotId) != null && UnionAdLoader.rewardOtherCache.get(f_slotId).size() > 0) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }


    /**
     * 场景内插屏缓存获取最大CPM
     */
    public static double getMaxCpmInteraction(long slotId) {
        // Returns -1 at once unless isGetHighCpmInsert() is on. Otherwise it prunes the slot's
        // interactionAdCache and interactionBidCache inline, collects the head of each list that
        // kept a valid entry, and returns the parsed cpm of the first after ComparatorSort. check
        // records that at least one expired entry was removed, so -2 means something was dropped
        // and nothing valid remained, while -1 means both lists were empty or missing. Example: an
        // ad cache holding one expired entry and an empty bid cache give -2.
        double ec_cpm = -1;

        try {
            if (!AdTool.getAdTool().getAdxManager().isGetHighCpmInsert()) {
                return ec_cpm;
            }

            boolean ec_third = false;
            boolean check = false;
            boolean biding_check = false;
            List <UnionInteractionAd> ic_ads = new ArrayList <>();
            if (UnionAdLoader.interactionAdCache.size() > 0 && UnionAdLoader.interactionAdCache.containsKey(slotId) && UnionAdLoader.interactionAdCache.get(slotId) != null && UnionAdLoader.interactionAdCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.interactionAdCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.interactionAdCache.get(slotId).get(i).isValid()) {
                        ec_third = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.interactionAdCache.get(slotId).get(i));
                        UnionAdLoader.interactionAdCache.get(slotId).remove(i);
                        check = true;
                    }
                }
            }
            // The head is read after pruning, so it is a valid entry; ec_third alone, not check,
            // decides whether this list contributes.
            if (ec_third) {
                ic_ads.add(UnionAdLoader.interactionAdCache.get(slotId).get(0));
            }
            if (UnionAdLoader.interactionBidCache.size() > 0 && UnionAdLoader.interactionBidCache.containsKey(slotId) && UnionAdLoader.interactionBidCache.get(slotId) != null && UnionAdLoader.interactionBidCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.interactionBidCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.interactionBidCache.get(slotId).get(i).isValid()) {
                        biding_check = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.interactionBidCache.get(slotId).get(i));
                        UnionAdLoader.interactionBidCache.get(slotId).remove(i);
                        check = true;
                    }
                }
            }
            if (biding_check) {
                ic_ads.add(UnionAdLoader.interactionBidCache.get(slotId).get(0));
            }
            if (ic_ads.size() > 0) {
                Collections.sort(ic_ads, new ComparatorSort());
                BLogger.d("UAD_LOG", ic_ads.get(0).getAdInfo().slotId + " 场景cpm最高缓存信息 source=" + ic_ads.get(0).getAdInfo().source + " cpm=" + ic_ads.get(0).getAdInfo().cpm + " unitId=" + ic_ads.get(0).getAdInfo().unitId);
                ec_cpm = Double.parseDouble(ic_ads.get(0).getAdInfo().cpm);
            } else if (check) {
                ec_cpm = -2d;
            }
        } catch (Exception e) {

        }

        return ec_cpm;
    }

    /**
     * Prunes BannerPreloader.bannerCache for the slot, not biddingCache, and returns whether a
     * valid entry remains; hasValidBannerBidCache does the same for biddingCache.
     */
    public static boolean hasValidBannerBidding(long slotId) {
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (BannerPreloader.bannerCache.size() > 0 && BannerPreloader.bannerCache.containsKey(slotId) && BannerPreloader.bannerCache.get(slotId) != null && BannerPreloader.bannerCache.get(slotId).size() > 0) {
                for (int i = BannerPreloader.bannerCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (BannerPreloader.bannerCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(BannerPreloader.bannerCache.get(slotId).get(i));
                        BannerPreloader.bannerCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }

    /**
     * Ranks the slot's rewardOtherCache list against getNewBiddingCacheSize(), writing FLAG_WIN
     * rather than FLAG_CACHED into positions inside the size and FLAG_UNCACHED into the rest. A
     * size of zero or less returns after the log, and a missing list throws inside the log call,
     * which is caught and logged.
     */
    public static void logNewBiddingCache(long rewardOtherCacheSlotId) {
        try {
            int configeCacheNumber = AdTool.getAdTool().getAdxManager().getNewBiddingCacheSize();
            BLogger.d("UAD_BIDDING_CACHE_LOG", "处理定时bidding缓存，服务器配置bidding缓存大小=" + configeCacheNumber + " 实际定时bidding缓存大小=" + UnionAdLoader.rewardOtherCache.get(rewardOtherCacheSlotId).size());
            if (configeCacheNumber <= 0) {
                return;
            }
            for (int i = 0; i < UnionAdLoader.rewardOtherCache.get(rewardOtherCacheSlotId).size(); i++) {
                if (i < configeCacheNumber) {
                    UnionAdLoader.rewardOtherCache.get(rewardOtherCacheSlotId).get(i).getAdInfo().rank = FLAG_WIN;
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "标记缓存位置pos=" + i + " cpm=" + UnionAdLoader.rewardOtherCache.get(rewardOtherCacheSlotId).get(i).getAdInfo().cpm + " unitId=" + UnionAdLoader.rewardOtherCache.get(rewardOtherCacheSlotId).get(i).getAdInfo().unitId);
                } else {
                    UnionAdLoader.rewardOtherCache.get(rewardOtherCacheSlotId).get(i).getAdInfo().rank = FLAG_UNCACHED;
                }
            }

        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "handleNewBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * 场景内缓存获取最大CPM，先取全屏视频，没有时取激励视频
     */
    public static double getBestCpm(long slotId) {
        // Returns -1 unless isGetHighCpmReward() is on. The full-screen maximum is tried first and
        // the reward maximum only when it is negative, so a non-negative full-screen cpm wins even
        // if a reward ad is worth more, and in that case the reward caches are not pruned.
        // Example: full-screen -1 and reward 8.0 give 8.0; full-screen 3.0 gives 3.0. A -2 from
        // the reward side is passed through unchanged.
        double retCpm = -1;
        try {
            if (!AdTool.getAdTool().getAdxManager().isGetHighCpmReward()) {
                return -1;
            }
            retCpm = getMaxCpmFullScreen(slotId);
            if (retCpm < 0) {
                retCpm = getMaxCpmReward(slotId);
            }
        } catch (Exception e) {

        }

        return retCpm;
    }

    /**
     * Prunes the slot's interactionAdCache list and returns whether a valid entry remains, the
     * same walk getMaxCpmInteraction does inline for this list.
     */
    public static boolean hasValidInteractionAdCache(long slotId) {
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.interactionAdCache.size() > 0 && UnionAdLoader.interactionAdCache.containsKey(slotId) && UnionAdLoader.interactionAdCache.get(slotId) != null && UnionAdLoader.interactionAdCache.get(slotId).size() > 0) {
                for (int i = UnionAdLoader.interactionAdCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.interactionAdCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.interactionAdCache.get(slotId).get(i));
                        UnionAdLoader.interactionAdCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }


    /**
     * 竞价广告位是否有全屏视频缓存
     */
    public static boolean hasValidFullScreenWfBid() {
        // Looks in fullScreenWfCache under the id from getBiddingSlotId(), the same id the reward
        // checks use, rather than getFullBiddingSlotId(); it prunes expired entries and returns
        // true if any valid one remains. The id lookup sits outside the try, so an exception there
        // reaches the caller; a negative id returns false. The log line runs once per valid entry.
        Long fullbiding_slotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        if (fullbiding_slotId < 0) return false;
        boolean check = false;
        try {
            if (UnionAdLoader.fullScreenWfCache.size() > 0 && UnionAdLoader.fullScreenWfCache.containsKey(fullbiding_slotId) && UnionAdLoader.fullScreenWfCache.get(fullbiding_slotId) != null && UnionAdLoader.fullScreenWfCache.get(fullbiding_slotId).size() > 0) {
                for (int i = UnionAdLoader.fullScreenWfCache.get(fullbiding_slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.fullScreenWfCache.get(fullbiding_slotId).get(i).isValid()) {
                        BLogger.d("UAD_LOG", "竞价瀑布流存在缓存全屏视频");
                        check = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.fullScreenWfCache.get(fullbiding_slotId).get(i));
                        UnionAdLoader.fullScreenWfCache.get(fullbiding_slotId).remove(i);
                    }
                }
            }
        } catch (Exception e) {
        }
        return check;
    }

    /**
     * 当前广告位是否有有效竞价缓存
     */
    public static boolean hasValidSplashBid(long fullslotId) {
        // Prunes the splashBidCache list for the given id, reporting each expired entry, and
        // returns whether a valid entry remains.
        boolean check = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.splashBidCache.size() > 0 && UnionAdLoader.splashBidCache.containsKey(fullslotId) && UnionAdLoader.splashBidCache.get(fullslotId) != null && UnionAdLoader.splashBidCache.get(fullslotId).size() > 0) {
                for (int i = UnionAdLoader.splashBidCache.get(fullslotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.splashBidCache.get(fullslotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.splashBidCache.get(fullslotId).get(i));
                        UnionAdLoader.splashBidCache.get(fullslotId).remove(i);
                    }
                }
            }
            if (flag) {
                check = true;
            }
        } catch (Exception e) {
        }
        return check;
    }

    /**
     * 当前广告位是否有全屏视频缓存
     */
    public static boolean hasValidFullScreenBid(long fullFullScreenSlotId) {
        // Prunes the fullScreenCache list for the given id and returns whether a valid entry
        // remains; getMaxCpmFullScreen calls it before reading that list's head.
        boolean check = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.fullScreenCache.size() > 0 && UnionAdLoader.fullScreenCache.containsKey(fullFullScreenSlotId) && UnionAdLoader.fullScreenCache.get(fullFullScreenSlotId) != null && UnionAdLoader.fullScreenCache.get(fullFullScreenSlotId).size() > 0) {
                for (int i = UnionAdLoader.fullScreenCache.get(fullFullScreenSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.fullScreenCache.get(fullFullScreenSlotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.fullScreenCache.get(fullFullScreenSlotId).get(i));
                        UnionAdLoader.fullScreenCache.get(fullFullScreenSlotId).remove(i);
                    }
                }
            }
            if (flag) {
                check = true;
            }
        } catch (Exception e) {
        }
        return check;
    }


    /**
     * 所有激励视频场景内缓存获取最大CPM
     */
    public static double getMaxCpmAllSlots() {
        // Returns the largest getMaxCpmReward result across the ids from getSlotIdBuff(). Starting
        // at -1 means a -2 result never replaces it, so the method returns -1 both when nothing is
        // cached and when everything expired. Example: results -2, 4.5 and -1 give 4.5. Each
        // iteration prunes that slot's caches and again walks the shared highest, bidding and
        // other lists. There is no try, so a null id list throws to the caller.
        List <Long> RewardAdSlots = AdTool.getAdTool().getAdxManager().getSlotIdBuff();// 获取所有广告位Id来判断

        double mr_cpm = -1;
        for (int i = 0; i < RewardAdSlots.size(); i++) {
            double retCpm = getMaxCpmReward(RewardAdSlots.get(i));
            if (retCpm > mr_cpm)
                mr_cpm = retCpm;
        }

        return mr_cpm;
    }

    /**
     * 判断是否有缓存
     */
    public static boolean hasValidRewardAds(long feedSlotId) {
        // Prunes the feedAdCache list for the given id and returns whether a valid entry remains;
        // getMaxCpm calls it before reading that list's head.
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (UnionAdLoader.feedAdCache.size() > 0 && UnionAdLoader.feedAdCache.containsKey(feedSlotId) && UnionAdLoader.feedAdCache.get(feedSlotId) != null && UnionAdLoader.feedAdCache.get(feedSlotId).size() > 0) {
                for (int i = UnionAdLoader.feedAdCache.get(feedSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdLoader.feedAdCache.get(feedSlotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(UnionAdLoader.feedAdCache.get(feedSlotId).get(i));
                        UnionAdLoader.feedAdCache.get(feedSlotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }


    /**
     * 场景内缓存获取cpm最高的广告信息
     */
    public static UnifiedAdInfo getBestRewardAdInfo(long rewardBidSlotId) {
        // Returns the ad info of the entry ComparatorSort puts first among the cached heads, or
        // null when none qualify or an exception occurs. The slot's own rewardBidCache head is
        // taken without any validity check or pruning; the highest, bidding and other lists are
        // pruned through their has* checks; the rewardOtherCache and rewardWfCache heads are taken
        // only when isValid() holds, without pruning.
        List <UnionRewardVideoAd> rv_ads = new ArrayList <>();

        try {
            if (UnionAdLoader.rewardBidCache.get(rewardBidSlotId) != null && UnionAdLoader.rewardBidCache.get(rewardBidSlotId).size() > 0) {
                rv_ads.add(UnionAdLoader.rewardBidCache.get(rewardBidSlotId).get(0));
            }
            if (hasHighRewardBuff()) {
                long highSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                rv_ads.add(UnionAdLoader.highestRewardCache.get(highSlotId).get(0));
            }
            if (hasBiddingRewardBuff()) {
                long bidingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                rv_ads.add(UnionAdLoader.rewardBidCache.get(bidingSlotId).get(0));
            }
            if (hasValidOtherAds()) {
                long vivoId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
                rv_ads.add(UnionAdLoader.rewardBidCache.get(vivoId).get(0));
            }
            if (UnionAdLoader.rewardOtherCache.size() > 0 && UnionAdLoader.rewardOtherCache.get(rewardBidSlotId) != null && UnionAdLoader.rewardOtherCache.get(rewardBidSlotId).size() > 0) {
                // Only the head is tested, so when the head has expired a valid entry further down
                // the list is not considered.
                if (UnionAdLoader.rewardOtherCache.get(rewardBidSlotId).get(0).isValid()) {
                    rv_ads.add(UnionAdLoader.rewardOtherCache.get(rewardBidSlotId).get(0));
                }
            }
            if (UnionAdLoader.rewardWfCache.size() > 0 && UnionAdLoader.rewardWfCache.get(rewardBidSlotId) != null && UnionAdLoader.rewardWfCache.get(rewardBidSlotId).size() > 0) {
                if (UnionAdLoader.rewardWfCache.get(rewardBidSlotId).get(0).isValid()) {
                    rv_ads.add(UnionAdLoader.rewardWfCache.get(rewardBidSlotId).get(0));
                }
            }
            if (rv_ads.size() > 0) {
                Collections.sort(rv_ads, new ComparatorSort());
                BLogger.d("UAD_LOG", rv_ads.get(0).getAdInfo().slotId + " 场景cpm最高缓存信息 source=" + rv_ads.get(0).getAdInfo().source + " cpm=" + rv_ads.get(0).getAdInfo().cpm + " unitId=" + rv_ads.get(0).getAdInfo().unitId);
                return rv_ads.get(0).getAdInfo();
            }

        } catch (Exception e) {
        }

        return null;
    }


    /**
     * 当前场景的竞价缓存是否全部失效
     */
    private static boolean isBiddingCacheReady(long slotId) {
        // For the slot's configured bid cache, rewardWfCache when there is no Bso list and
        // rewardOtherCache otherwise, returns true only when the list has entries and isValid() is
        // false for all of them. A missing or empty list, or an exception, gives false, and
        // nothing is pruned, so expired entries are left in place.
        try {
            List <AdSetting.Data.As.Wf.Bso> threeList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
            if (threeList == null || threeList.size() == 0) {
                if (UnionAdLoader.rewardWfCache.containsKey(slotId) && UnionAdLoader.rewardWfCache.get(slotId) != null && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
                    boolean hasAd = true;
                    // 判断是否有没失效的缓存
                    for (int i = UnionAdLoader.rewardWfCache.get(slotId).size() - 1; i >= 0; i--) {
                        if (UnionAdLoader.rewardWfCache.get(slotId).get(i).isValid()) {
                            hasAd = false;
                        }
                    }
                    // 全部失效时返回true
                    return hasAd;
                }
            } else {
                if (UnionAdLoader.rewardOtherCache.containsKey(slotId) && UnionAdLoader.rewardOtherCache.get(slotId) != null && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0) {
                    boolean hasAd = true;
                    // 判断是否有没失效的缓存
                    for (int i = UnionAdLoader.rewardOtherCache.get(slotId).size() - 1; i >= 0; i--) {
                        if (UnionAdLoader.rewardOtherCache.get(slotId).get(i).isValid()) {
                            hasAd = false;
                        }
                    }
                    // 全部失效时返回true

                    return hasAd;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 处理插屏bidding缓存标记
     */
    public static void logInterBiddingCache(long interBiddingSlotId) {
        // Ranks the slot's interactionBidCache list against getInterBiddingCacheSize(): positions
        // inside the size get FLAG_CACHED, the rest FLAG_UNCACHED, and each is logged with its
        // floorPrice and new rank. A size of zero or less returns after the size log; a missing
        // list throws at the size lookup, which is caught and logged.
        try {
            int cacheSize = AdTool.getAdTool().getAdxManager().getInterBiddingCacheSize();
            int u_cacheSize = UnionAdLoader.interactionBidCache.get(interBiddingSlotId).size();
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheOne 处理bidding缓存，服务器配置bidding缓存大小=" + cacheSize + " 实际插屏bidding缓存大小：" + u_cacheSize);
            if (cacheSize <= 0) {
                return;
            }
            for (int i = 0; i < u_cacheSize; i++) {
                if (i < cacheSize) {
                    UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().rank = FLAG_CACHED;
                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheOne：标记插屏bidding缓存位置pos:" + i + " cpm:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().cpm + " source:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().source + " unitId:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().unitId + " Wf_switch:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().floorPrice + " flag:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().rank);
                } else {
                    UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().rank = FLAG_UNCACHED;
                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheOne：非标记插屏bidding缓存位置pos:" + i + " cpm:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().cpm + " source:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().source + " unitId:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().unitId + " Wf_switch:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().floorPrice + " flag:" + UnionAdLoader.interactionBidCache.get(interBiddingSlotId).get(i).getAdInfo().rank);
                }
            }

        } catch (Exception e) {
            BLogger.e("UAD_CP_LOG", "handleInterBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * Prunes BannerPreloader.biddingCache for the slot and returns whether a valid entry remains;
     * logBannerBiddingCache ranks the same list.
     */
    public static boolean hasValidBannerBidCache(long slotId) {
        boolean hasNew = false;
        try {
            boolean flag = false;
            if (BannerPreloader.biddingCache.size() > 0 && BannerPreloader.biddingCache.containsKey(slotId) && BannerPreloader.biddingCache.get(slotId) != null && BannerPreloader.biddingCache.get(slotId).size() > 0) {
                for (int i = BannerPreloader.biddingCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (BannerPreloader.biddingCache.get(slotId).get(i).isValid()) {
                        flag = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(BannerPreloader.biddingCache.get(slotId).get(i));
                        BannerPreloader.biddingCache.get(slotId).remove(i);
                    }
                }
            }
            if (flag) {
                hasNew = true;
            }
        } catch (Exception e) {
        }
        return hasNew;
    }

}
