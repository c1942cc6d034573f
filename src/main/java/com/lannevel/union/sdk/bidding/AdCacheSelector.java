/*
 * Chooses which cached ad to show for a placement in the feed, reward video, full-screen video,
 * splash, interaction and banner formats, and reports bidding wins and losses for cached bid
 * entries. The feed, splash, interaction and banner pickers merge a per-unit bidding list with a
 * per-unit waterfall list from shared static caches, sort the result with ComparatorSort and take
 * the head as the answer. They then send win or loss notices through BidResultReporter or through
 * per-source adapters. The reward and full-screen pickers compare the head of a bid cache either
 * with an ad passed in by the caller or with the online average cpm, and return a map holding the
 * ad to show and a loss reference. The pickers change the shared caches by moving, clearing and
 * removing entries and by tagging winners' floorPrice, so each call leaves state that the next
 * call sees.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告缓存选择器，负责从缓存中选择最优广告并发送竞价结果通知
 */
public final class AdCacheSelector {
    /**
     * 竞价胜利广告的key
     */
    public static String winKey = "win";
    /**
     * 竞价败北广告的key
     */
    public static String lossKey = "loss";

    /**
     * 从信息流广告中挑选出最合适的缓存广告
     *
     * @param unitId 信息流广告位id
     * @return 最优信息流广告
     */
    public static UnionFeedAd pickFeedAd(long unitId) {
        // Collects the merged candidates. It is declared outside the try so that the fallback
        // after the catch can still return the head if a later step throws.
        List<UnionFeedAd> listBidding = new ArrayList<>();
        try {
            //清空缓存列表
            listBidding.clear();
            //添加bidding缓存
            if (BiddingCacheManager.hasValidAds(unitId)) {
                BiddingCacheManager.logFeedBiddingCache(unitId);
                // Collections.sort is stable, so the insertion order of bid entries before
                // waterfall entries only decides the order of entries that ComparatorSort treats
                // as equal.
                listBidding.addAll(UnionAdLoader.feedBidCache.get(unitId));
            }
            //添加瀑布流缓存
            if (BiddingCacheManager.hasValidRewardAds(unitId)) {
                // The waterfall list is added only when hasValidRewardAds passes for this unit;
                // otherwise the merged list holds bid entries alone.
                listBidding.addAll(UnionAdLoader.feedAdCache.get(unitId));
            }
            //排序，保证列表最前是最优广告
            Collections.sort(listBidding, new ComparatorSort());
            // Reads both caches directly. If either lookup yields null, the size call throws, the
            // catch swallows the exception, and control goes to the fallback, which returns the
            // current head without sending any notices.
            BLogger.d("UAD_FEED_LOG", "feedCache1 feed缓存size：" + listBidding.size() + " feedBid size:" + UnionAdLoader.feedBidCache.get(unitId).size()
                    + " feedWf size:" + UnionAdLoader.feedAdCache.get(unitId).size());
            for (int i = 0; i < listBidding.size(); i++) {
                BLogger.d("UAD_FEED_LOG", "feedCache1 feed缓存source:" + listBidding.get(i).getAdInfo().source + " cpm:" + listBidding.get(i).getAdInfo().cpm
                        + " unitId:" + listBidding.get(i).getAdInfo().unitId + " Wf_switch:" + listBidding.get(i).getAdInfo().floorPrice
                        + " flag:" + listBidding.get(i).getAdInfo().rank + " isValid:" + listBidding.get(i).isValid());
            }

            if (listBidding.size() > 0) {
                // adResponseWf is the runner-up: the second entry when there are at least two,
                // otherwise the head itself, and it is what the win notices receive. Example: a
                // sorted list [A, B, C] gives head A and runner-up B; a single entry [A] passes A
                // in both roles.
                UnionFeedAd adResponseWf = listBidding.get(0);
                if (listBidding.size() >= 2) {
                    adResponseWf = listBidding.get(1);
                }
                // Notices are sent only when this unit has bid entries. With no bid entries this
                // block is skipped, and the fallback below returns the head without reporting
                // anything.
                if (UnionAdLoader.feedBidCache.containsKey(unitId) && UnionAdLoader.feedBidCache.get(unitId) != null
                        && UnionAdLoader.feedBidCache.get(unitId).size() > 0) {
                    // When the waterfall list is empty, the bid head competes against the online
                    // average cpm instead of against waterfall ads. This list is read without a
                    // null check, so a missing entry throws and leads to the fallback.
                    if (UnionAdLoader.feedAdCache.get(unitId).size() == 0) {
                        double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(unitId);
                        // The first entry of the bid cache (not the merged head) wins only when
                        // its cpm is above a positive average. Example: bid cpm 12 with avg 10
                        // gives a win notice for index 0 and loss notices for the rest. Avg 0, or
                        // bid cpm 8 against avg 10, sends a loss for every bid entry and returns
                        // null.
                        if (Double.parseDouble(UnionAdLoader.feedBidCache.get(unitId).get(0).getCpm()) > avgCpm && avgCpm > 0) {
                            for (int i = 0; i < UnionAdLoader.feedBidCache.get(unitId).size(); i++) {
                                if (i == 0) {
                                    BLogger.d("UAD_FEED_LOG", "只有bid，与线上avg比价，bid0竞胜上报");
                                    // The win notice gets the runner-up from the merged list, not
                                    // the bid entry itself. The loss calls pass the loser's index
                                    // i together with the bid cache's first entry as the winning
                                    // reference.
                                    BidResultReporter.sendFeedWinNotification(unitId, adResponseWf);
                                } else {
                                    BLogger.d("UAD_FEED_LOG", "只有bid，与线上avg比价，其他bid竞败上报");
                                    BidResultReporter.sendFeedLossNotification(unitId, i, UnionAdLoader.feedBidCache.get(unitId).get(0));
                                }
                            }
                        } else {
                            BLogger.d("UAD_FEED_LOG", "只有bid，与线上avg比价，avg赢");
                            for (int i = 0; i < UnionAdLoader.feedBidCache.get(unitId).size(); i++) {
                                BidResultReporter.sendFeedLossNotification(unitId, i, UnionAdLoader.feedBidCache.get(unitId).get(0));
                            }
                            // Returning null here means no feed ad is shown for this request, even
                            // though bid entries exist.
                            return null;
                        }

                    } else {
                        for (int i = 0; i < UnionAdLoader.feedBidCache.get(unitId).size(); i++) {
                            // When waterfall ads exist, bid index 0 wins only if the merged head
                            // is tagged floorPrice "2" or comes from source "noah". Otherwise
                            // every bid index, including 0, gets a loss notice that names the
                            // merged head as winner. The tags checked belong to the merged head,
                            // not to the bid entry at index 0.
                            if (i == 0 && ("2".equals(listBidding.get(0).getAdInfo().floorPrice) || "noah".equals(listBidding.get(0).getAdInfo().source))) {
                                BLogger.d("UAD_FEED_LOG", "有wf,bid0最大，bid0竞胜上报");
                                BidResultReporter.sendFeedWinNotification(unitId, adResponseWf);
                            } else {
                                BLogger.d("UAD_FEED_LOG", "有wf,bid0最大，其他bid竞败上报  wf0最大，其他bid竞败上报");
                                BidResultReporter.sendFeedLossNotification(unitId, i, listBidding.get(0));
                            }
                        }
                    }
                    // A head tagged "1" is taken out of the waterfall cache by dropping index 0 of
                    // that list. The removal is positional, so it removes the head only when that
                    // list's first element is the same ad.
                    if ("1".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                        if (UnionAdLoader.feedAdCache.containsKey(unitId) && UnionAdLoader.feedAdCache.get(unitId) != null
                                && UnionAdLoader.feedAdCache.get(unitId).size() > 0) {
                            UnionAdLoader.feedAdCache.get(unitId).remove(0);
                        }
                    }
                    // The merged head is returned even when every bid entry got a loss notice,
                    // which happens when a waterfall ad outranked them.
                    return listBidding.get(0);
                }
            }
        } catch (Exception ignored) {

        }
        // Fallback, reached when the unit has no bid entries or when any step above threw. It
        // applies the same floorPrice "1" removal and returns the head, or null for an empty list,
        // without sending notices.
        if (listBidding.size() > 0) {
            //wf_switch为1时移除瀑布流缓存首位
            if ("1".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                if (UnionAdLoader.feedAdCache.containsKey(unitId) && UnionAdLoader.feedAdCache.get(unitId) != null
                        && UnionAdLoader.feedAdCache.get(unitId).size() > 0) {
                    UnionAdLoader.feedAdCache.get(unitId).remove(0);
                }
            }
            return listBidding.get(0);
        }
        return null;
    }

    /**
     * 对信息流bidding缓存发送竞败通知
     *
     * @param unitId 当前广告位id
     */
    public static void sendFeedLossNotifications(long unitId) {
        // Rebuilds the same merged, sorted list as pickFeedAd, so the loss notices name the same
        // head that pickFeedAd would pick.
        List<UnionFeedAd> listBidding = new ArrayList<>();
        try {
            //清空缓存列表
            listBidding.clear();
            //添加bidding缓存
            if (BiddingCacheManager.hasValidAds(unitId)) {
                BiddingCacheManager.logFeedBiddingCache(unitId);
                listBidding.addAll(UnionAdLoader.feedBidCache.get(unitId));
            }
            //添加瀑布流缓存
            if (BiddingCacheManager.hasValidRewardAds(unitId)) {
                listBidding.addAll(UnionAdLoader.feedAdCache.get(unitId));
            }
            //排序，保证列表最前是最优广告
            Collections.sort(listBidding, new ComparatorSort());


            // Requires both a non-empty merged list and a non-empty bid list; with an empty merged
            // list, get(0) would fail.
            if (listBidding.size() > 0 && UnionAdLoader.feedBidCache.containsKey(unitId) && UnionAdLoader.feedBidCache.get(unitId) != null
                    && UnionAdLoader.feedBidCache.get(unitId).size() > 0) {
                // Sends a loss notice for every bid index against the merged head, including index
                // 0 even when the head is itself a bid entry. Nothing is removed from the caches
                // and nothing is returned; any exception is swallowed, so a missing cache list
                // simply means no notices.
                for (int i = 0; i < UnionAdLoader.feedBidCache.get(unitId).size(); i++) {
                    BLogger.d("UAD_FEED_LOG", unitId + " getBiddingFeedAdLossNotification:" + listBidding.get(0).getAdInfo().unitId
                            + " cpm:" + listBidding.get(0).getAdInfo().cpm);
                    BidResultReporter.sendFeedLossNotification(unitId, i, listBidding.get(0));
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 从reward中挑选出bidding的广告
     *
     * @param unitId          当前广告位id
     * @param biddingVideoAd 当前广告实例
     */
    public static Map<String, UnionRewardVideoAd> pickRewardVideoAd(long unitId, UnionRewardVideoAd biddingVideoAd) {
        // Result map: winKey holds the ad to show and lossKey, when set, holds the ad passed along
        // as the loss reference. The fallback at the end puts only winKey, whose value may be
        // null.
        Map<String, UnionRewardVideoAd> rewardAdMap = new HashMap<>();
        try {
            // Only units that pass hasValidThirdBiddingAds are compared; for all others the
            // passed-in ad is returned under winKey.
            if (BiddingCacheManager.hasValidThirdBiddingAds(unitId)) {
                if (UnionAdLoader.rewardOtherCache.containsKey(unitId) && UnionAdLoader.rewardOtherCache.get(unitId) != null
                        && UnionAdLoader.rewardOtherCache.get(unitId).size() > 0) {
                    BLogger.e("UAD_BIDDING_LOG", "cacheBiddingVideoAdNew.size:" + UnionAdLoader.rewardOtherCache.get(unitId).size());
                    // Entries parked in rewardOtherCache are copied into rewardWfCache, which is
                    // created for the unit if it has none. The combined list is then re-sorted and
                    // the source list cleared, so each parked ad is merged once. The copy matters:
                    // if the source list itself were stored as the unit's new rewardWfCache entry,
                    // the clear below would empty it.
                    ArrayList<UnionRewardVideoAd> cacheList = new ArrayList<>(UnionAdLoader.rewardOtherCache.get(unitId));
                    if (UnionAdLoader.rewardWfCache.containsKey(unitId) && UnionAdLoader.rewardWfCache.get(unitId) != null) {
                        UnionAdLoader.rewardWfCache.get(unitId).addAll(cacheList);
                    } else {
                        UnionAdLoader.rewardWfCache.put(unitId, cacheList);
                    }
                    Collections.sort(UnionAdLoader.rewardWfCache.get(unitId), new ComparatorSort());
                    BLogger.e("UAD_BIDDING_LOG", "cacheBiddingVideo.size:" + UnionAdLoader.rewardWfCache.get(unitId).size());
                    UnionAdLoader.rewardOtherCache.get(unitId).clear();
                }
                BiddingCacheManager.logBiddingCache(unitId);
                // The passed-in ad loses to the cache head only when the head's cpm is strictly
                // higher, so an equal cpm keeps the passed-in ad. The head's getCpm is compared
                // with the passed-in ad's AdInfo cpm.
                if (biddingVideoAd != null && UnionAdLoader.rewardWfCache.get(unitId).get(0) != null
                        && (Double.parseDouble(UnionAdLoader.rewardWfCache.get(unitId).get(0).getCpm())
                        > Double.parseDouble(biddingVideoAd.getAdInfo().cpm))) {
                    // money is the price used to pick the loss reference below. It starts as the
                    // passed-in ad's cpm.
                    double money = Double.parseDouble(biddingVideoAd.getAdInfo().cpm);
                    boolean isPrice = true;
                    //传入广告的cpm为"1"时，bidding广告需高于最低cpm才算竞胜
                    if ("1".equals(biddingVideoAd.getCpm())) {
                        int reservePrice = AdTool.getAdTool().getAdxManager().getLowestCpm(unitId);
                        // When the passed-in getCpm is "1", the reserve from getLowestCpm decides:
                        // the head wins only if the reserve exceeds 1 and the head's cpm exceeds
                        // the reserve. Example: reserve 4 with head cpm 8 gives isPrice true and
                        // money 4. Reserve 1, or head cpm 3, gives isPrice false.
                        isPrice = reservePrice > 1 && Double.parseDouble(UnionAdLoader.rewardWfCache.get(unitId).get(0).getCpm()) > reservePrice;
                        if (isPrice) {
                            money = reservePrice;
                            BLogger.e("UAD_BIDDING_LOG", "第三方SDK竞价成功，竞胜无底价cpm:" + reservePrice);
                        } else {
                            BLogger.e("UAD_BIDDING_LOG", "第三方SDK竞价失败，竞败无底价cpm:" + reservePrice);
                        }
                    }

                    UnionRewardVideoAd biddingAd = biddingVideoAd;
                    // The loss reference is the cache's second entry when one exists and its cpm
                    // is above money; otherwise it is the passed-in ad. Example: money 5 with a
                    // second entry at cpm 6 makes that entry the loser; a second entry at cpm 4
                    // keeps the passed-in ad.
                    if (UnionAdLoader.rewardWfCache.get(unitId).size() >= 2
                            && money < Double.parseDouble(UnionAdLoader.rewardWfCache.get(unitId).get(1).getAdInfo().cpm)) {
                        biddingAd = UnionAdLoader.rewardWfCache.get(unitId).get(1);
                    }

                    if (isPrice) {
                        // Marks the winning head valid and binds it to this unit before reporting.
                        // Every other cache entry gets a loss notice naming the head as winner;
                        // index 0 gets none.
                        if (UnionAdLoader.rewardWfCache.get(unitId).get(0).getAdInfo() != null) {
                            UnionAdLoader.rewardWfCache.get(unitId).get(0).getAdInfo().valid = true;
                            UnionAdLoader.rewardWfCache.get(unitId).get(0).getAdInfo().slotId = unitId;
                            for (int i = 0; i < UnionAdLoader.rewardWfCache.get(unitId).size(); i++) {
                                if (i == 0) {

                                } else {
                                    //非胜利广告上报
                                    BidResultReporter.sendRewardVideoLossNotification(unitId, i, UnionAdLoader.rewardWfCache.get(unitId).get(0));
                                }
                            }
                        }
                        BLogger.d("UAD_BIDDING_LOG", "第三方SDK竞价CPM=" + UnionAdLoader.rewardWfCache.get(unitId).get(0).getCpm() + " 非竞价CPM=" + biddingVideoAd.getCpm());
                        BLogger.e("UAD_BIDDING_LOG", "第三方SDK竞价成功，展示第三方竞价广告");
                        // The winner is tagged floorPrice "2", the same tag the other pickers in
                        // this class test before sending a win notice. The head is not removed
                        // from rewardWfCache here.
                        UnionAdLoader.rewardWfCache.get(unitId).get(0).getAdInfo().floorPrice = "2";
                        rewardAdMap.put(winKey, UnionAdLoader.rewardWfCache.get(unitId).get(0));
                        rewardAdMap.put(lossKey, biddingAd);
                        return rewardAdMap;
                    } else {

                        // When the reserve check fails, every cache entry gets a loss notice
                        // naming the passed-in ad as winner. Control then falls through to return
                        // that ad under winKey.
                        BLogger.e("UAD_BIDDING_LOG", "第三方SDK与缓存瀑布流竞价失败,展示缓存瀑布流");
                        for (int i = 0; i < UnionAdLoader.rewardWfCache.get(unitId).size(); i++) {
                            BidResultReporter.sendRewardVideoLossNotification(unitId, i, biddingVideoAd);
                        }
                    }
                } else {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(unitId);
                    // Reached when the passed-in ad is null or is not outbid. A non-null passed-in
                    // ad always takes this loss branch; with no passed-in ad, the head must beat a
                    // positive online average. Example: avg 3 with head cpm 5 wins; avg 0, or head
                    // cpm 3, loses.
                    if (biddingVideoAd != null || UnionAdLoader.rewardWfCache.get(unitId).get(0) == null
                            || Double.parseDouble(UnionAdLoader.rewardWfCache.get(unitId).get(0).getCpm()) <= avgCpm || avgCpm <= 0) {
                        BLogger.d("UAD_BIDDING_LOG", biddingVideoAd == null ? "与线上通跑广告竞价失败" : "与瀑布流竞价失败");
                        for (int i = 0; i < UnionAdLoader.rewardWfCache.get(unitId).size(); i++) {
                            // Each cache entry is reported as losing to the passed-in ad, which is
                            // null when the average won. The method then falls through to the
                            // final return.
                            BidResultReporter.sendRewardVideoLossNotification(unitId, i, biddingVideoAd);
                        }
                    } else {
                        BLogger.d("UAD_BIDDING_LOG", "与线上竞价，线上平均cpm=" + avgCpm);
                        // Every entry after the head gets a loss notice naming the head as winner;
                        // the head itself gets no notice.
                        for (int i = 0; i < UnionAdLoader.rewardWfCache.get(unitId).size(); i++) {
                            if (i == 0) {
                            } else {
                                //非胜利广告上报
                                BidResultReporter.sendRewardVideoLossNotification(unitId, i, UnionAdLoader.rewardWfCache.get(unitId).get(0));
                            }
                        }
                        BLogger.d("UAD_BIDDING_LOG", "第三方SDK竞价CPM=" + UnionAdLoader.rewardWfCache.get(unitId).get(0).getCpm() + " 线上平均cpm=" + avgCpm);
                        UnionAdLoader.rewardWfCache.get(unitId).get(0).getAdInfo().floorPrice = "2";
                        rewardAdMap.put(winKey, UnionAdLoader.rewardWfCache.get(unitId).get(0));
                        // biddingVideoAd is null in this branch, so lossKey is stored with a null
                        // value.
                        rewardAdMap.put(lossKey, biddingVideoAd);

                        return rewardAdMap;
                    }

                }

            }
        } catch (Exception e) {
            // Any exception, such as an unparsable cpm string or a missing cache list, is logged,
            // and the passed-in ad is returned as the winner.
            BLogger.e("UAD_BIDDING_LOG", "getThridBiddingRewardAd error:" + e.getMessage());
        }
        rewardAdMap.put(winKey, biddingVideoAd);
        return rewardAdMap;
    }

    /**
     * 从全屏中挑选出bidding的广告
     *
     * @param unitId            当前广告位id
     * @param biddingFullScreenVideoAd 当前广告实例
     */
    public static Map<String, UnionFullScreenVideoAd> pickFullScreenVideoAd(long unitId, UnionFullScreenVideoAd biddingFullScreenVideoAd) {
        // The keys "win" and "loss" are literals equal to the initial values of winKey and
        // lossKey. Those public fields are not final, so reassigning them would make this map's
        // keys differ from the reward picker's.
        Map<String, UnionFullScreenVideoAd> fullAdMap = new HashMap<>();
        try {
            if (BiddingCacheManager.hasValidFullScreenBid(unitId)) {
                BiddingCacheManager.logFullBiddingCache(unitId);
                //bidding缓存首位与传入的广告比价
                if (biddingFullScreenVideoAd != null && UnionAdLoader.fullScreenCache.get(unitId).get(0) != null && (Double.parseDouble(UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().cpm)
                        > Double.parseDouble(biddingFullScreenVideoAd.getAdInfo().cpm))) {
                    BLogger.d("UAD_FULL_LOG", "与传的瀑布流首位进行比价,对bid缓存队列标记后进行比价，队列第一个数据cpm:"
                            + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().cpm + " wf:" + biddingFullScreenVideoAd.getAdInfo().cpm);
                    double fullMoney = Double.parseDouble(biddingFullScreenVideoAd.getAdInfo().cpm);
                    UnionFullScreenVideoAd fullAdv = biddingFullScreenVideoAd;
                    // The loss reference is the second cache entry when its cpm beats the
                    // passed-in ad's cpm. Example: passed-in cpm 5 with a second entry at cpm 7
                    // makes that entry the loss reference.
                    if (UnionAdLoader.fullScreenCache.get(unitId).size() >= 2
                            && fullMoney < Double.parseDouble(UnionAdLoader.fullScreenCache.get(unitId).get(1).getAdInfo().cpm)) {
                        fullAdv = UnionAdLoader.fullScreenCache.get(unitId).get(1);
                    }

                    // Loss notices go to every cache entry after the head, naming the head as
                    // winner. Unlike the reward picker, valid and slotId are not set on the head.
                    if (UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo() != null) {
                        for (int i = 0; i < UnionAdLoader.fullScreenCache.get(unitId).size(); i++) {
                            if (i != 0) {
                                //非胜利广告上报
                                BLogger.d("UAD_FULL_LOG", "bidding 竞败");
                                BidResultReporter.sendFullScreenLossNotification(unitId, i, UnionAdLoader.fullScreenCache.get(unitId).get(0));
                            }
                        }
                    }
                    BLogger.d("UAD_FULL_LOG", "与传的瀑布流首位进行比价,竞胜的是："
                            + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().source
                            + " unitId:" + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().unitId
                            + " cpm:" + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().cpm
                            + " Wf_switch:"
                            + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().floorPrice);
                    // The winner is tagged "2" like the reward winner and returned under "win",
                    // with the loss reference under "loss". The head stays in fullScreenCache.
                    UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().floorPrice = "2";
                    fullAdMap.put("win", UnionAdLoader.fullScreenCache.get(unitId).get(0));
                    fullAdMap.put("loss", fullAdv);

                    return fullAdMap;
                } else {
                    // Reached when there is no passed-in ad or the passed-in ad is not outbid.
                    // With a non-null passed-in ad every entry loses; otherwise the head needs a
                    // cpm above a positive online average.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(unitId);
                    BLogger.d("UAD_FULL_LOG", "bidding与线上avgCpm进行比价,avgCpm:" + avgCpm + " bidCpm:" + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().cpm);
                    if (biddingFullScreenVideoAd != null || UnionAdLoader.fullScreenCache.get(unitId).get(0) == null
                            || (Double.parseDouble(UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().cpm) <= avgCpm || avgCpm <= 0)) {
                        BLogger.d("UAD_FULL_LOG", biddingFullScreenVideoAd == null ? "biddingFullScreenVideoAd为空，与线上通跑广告竞价失败"
                                : "与瀑布流竞价失败" + ":" + biddingFullScreenVideoAd.getAdInfo().cpm);
                        for (int i = 0; i < UnionAdLoader.fullScreenCache.get(unitId).size(); i++) {
                            BLogger.d("UAD_FULL_LOG", "比价都失败了，直接进行竞败上报处理");
                            // Each cache entry is reported as losing to the passed-in ad, which
                            // may be null. Control then falls through to return that ad under
                            // "win".
                            BidResultReporter.sendFullScreenLossNotification(unitId, i, biddingFullScreenVideoAd);
                        }
                    } else {

                        // biddingFullScreenVideoAd is null in this branch, so the loss reference
                        // is either the second entry, when its cpm exceeds the average, or null.
                        // Example: avg 3 with a second entry at cpm 4 makes that entry the
                        // reference; a second entry at cpm 2 leaves null.
                        UnionFullScreenVideoAd fullAdv = biddingFullScreenVideoAd;
                        if (UnionAdLoader.fullScreenCache.get(unitId).size() >= 2
                                && avgCpm < Double.parseDouble(UnionAdLoader.fullScreenCache.get(unitId).get(1).getAdInfo().cpm)) {
                            fullAdv = UnionAdLoader.fullScreenCache.get(unitId).get(1);
                        }

                        for (int i = 0; i < UnionAdLoader.fullScreenCache.get(unitId).size(); i++) {
                            if (i == 0) {
                            } else {
                                //非胜利广告上报
                                BLogger.d("UAD_FULL_LOG", "bidding与avg比价，竞败");
                                BidResultReporter.sendFullScreenLossNotification(unitId, i, UnionAdLoader.fullScreenCache.get(unitId).get(0));
                            }
                        }
                        BLogger.d("UAD_FULL_LOG", "bidding与线上avgCpm进行比价,竞胜的是：" + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().source
                                + " unitId:" + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().unitId
                                + " cpm:" + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().cpm
                                + " Wf_switch:"
                                + UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().floorPrice);

                        UnionAdLoader.fullScreenCache.get(unitId).get(0).getAdInfo().floorPrice = "2";
                        fullAdMap.put("win", UnionAdLoader.fullScreenCache.get(unitId).get(0));
                        fullAdMap.put("loss", fullAdv);
                        return fullAdMap;
                    }
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_FULL_LOG", "getThirdBiddingFullAd error:" + e.getMessage());
        }
        // Fallback for units without a valid bid cache, for the loss paths, and for any exception.
        // The passed-in ad, possibly null, is returned under "win" only.
        fullAdMap.put("win", biddingFullScreenVideoAd);
        return fullAdMap;
    }

    /**
     * 从开屏中挑选出bidding的广告
     *
     * @param unitId             当前广告位id
     * @param isCallbackSplash 为true时只发送竞败通知并返回null
     */
    public static UnionSplashAd pickSplashAd(long unitId, boolean isCallbackSplash) {
        // Declared outside both try blocks so that the final check can still return the head after
        // a failure in the notification block.
        List<UnionSplashAd> listBidding = new ArrayList<>();

        try {
            // Bid entries and preloaded waterfall entries are added independently; either list is
            // left out if its validity check fails.
            if (BiddingCacheManager.hasValidSplashBid(unitId)) {
                listBidding.addAll(UnionAdLoader.splashBidCache.get(unitId));
            }
            if (BiddingCacheManager.hasValidPreloadAds(unitId)) {
                listBidding.addAll(UnionAdLoader.splashWfCache.get(unitId));
            }
            //排序，保证列表最前是最优广告
            Collections.sort(listBidding, new ComparatorSort());
            BLogger.e("UAD_SPLASH_LOG","遍历开屏缓存size=" + listBidding.size());
            for (int i = 0; i < listBidding.size(); i++) {
                BLogger.e("UAD_SPLASH_LOG", "遍历开屏缓存 source:" + listBidding.get(i).getAdInfo().source + " unitId:" + listBidding.get(i).getAdInfo().unitId + " cpm:" + listBidding.get(i).getAdInfo().cpm
                        + " wf_switch:" + listBidding.get(i).getAdInfo().floorPrice);
            }
        } catch (Exception ignored) {

        }

        try {
            if (isCallbackSplash) {
                // Callback mode only sends loss notices and returns null. The head is read first,
                // so an empty merged list throws here, the error is logged, and the method returns
                // null.
                UnionSplashAd adResponse = listBidding.get(0);
                if (listBidding.size() == 1) {
                    double price = Double.parseDouble(adResponse.getAdInfo().cpm);
                    // With exactly one candidate, its cpm string is rewritten to 1.3 times its
                    // value before the ad is passed as the winning reference; for example, "10"
                    // becomes "13.0". A cpm that does not parse throws and ends the callback path
                    // with null.
                    adResponse.getAdInfo().cpm = price * 1.3 + "";

                }
                // Each bid entry is routed by its AdInfo source to the matching adapter's loss
                // call, with the head as winner. An entry whose source matches none of the seven
                // strings gets no notice. The bid cache is not cleared in this mode.
                for (int i = 0; i < UnionAdLoader.splashBidCache.get(unitId).size(); i++) {
                    if ("gdt".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                        GdtAdHelper.sendLossNotification(unitId, adResponse, UnionAdLoader.splashBidCache.get(unitId).get(i));
                    } else if ("tt".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                        TtAdLoader.sendLossNotification(unitId, adResponse, UnionAdLoader.splashBidCache.get(unitId).get(i));
                    } else if ("ks".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                        KsAdAdapter.sendLossNotification(unitId, adResponse, UnionAdLoader.splashBidCache.get(unitId).get(i));
                    } else if ("ssp".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                        SspAdManager.sendLossNotification(unitId, adResponse, UnionAdLoader.splashBidCache.get(unitId).get(i));
                    } else if ("op".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                        OppoAdManager.sendLossNotification(unitId, adResponse, UnionAdLoader.splashBidCache.get(unitId).get(i));
                    } else if ("noah".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                        NoahAdManager.sendBiddingLoss(unitId, adResponse, UnionAdLoader.splashBidCache.get(unitId).get(i));
                    } else if ("smb".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                        SigmobAdBridge.sendLossNotification(unitId, adResponse, UnionAdLoader.splashBidCache.get(unitId).get(i));
                    }
                }
                BLogger.d("UAD_BIDDING_LOG", "getThridBiddingSplashAd 开屏最高cpm:" + listBidding.get(0).getAdInfo().cpm + " Source:"
                        + listBidding.get(0).getAdInfo().source + " isCallbackSplash:" + isCallbackSplash);
                return null;
            }

            if (listBidding.size() > 0) {
                // adResponseWf is the runner-up (second entry, or the head when alone) and is what
                // the win calls receive.
                UnionSplashAd adResponseWf = listBidding.get(0);
                if (listBidding.size() >= 2) {
                    adResponseWf = listBidding.get(1);
                }

                {

                    // The loop re-checks containsKey on each pass, so a unit without a bid cache
                    // entry skips all notices. Index 0 gets a win notice only when the merged head
                    // is tagged "2"; every other case is a loss that names the merged head as
                    // winner. Win calls take (unit, bid entry, runner-up) while loss calls take
                    // (unit, winner, bid entry).
                    for (int i = 0; UnionAdLoader.splashBidCache.containsKey(unitId) && i < UnionAdLoader.splashBidCache.get(unitId).size(); i++) {
                        if (i == 0 && "2".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                            if ("gdt".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                GdtAdHelper.sendWinNotification(unitId, UnionAdLoader.splashBidCache.get(unitId).get(i), adResponseWf);
                            } else if ("tt".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                TtAdLoader.sendWinNotification(unitId, UnionAdLoader.splashBidCache.get(unitId).get(i), adResponseWf);
                            } else if ("ks".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                KsAdAdapter.sendWinNotification(unitId, UnionAdLoader.splashBidCache.get(unitId).get(i), adResponseWf);
                            } else if ("ssp".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                SspAdManager.sendWinNotification(unitId, UnionAdLoader.splashBidCache.get(unitId).get(i), adResponseWf);
                            } else if ("op".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                OppoAdManager.sendWinNotification(unitId, UnionAdLoader.splashBidCache.get(unitId).get(i), adResponseWf);
                            } else if ("noah".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                NoahAdManager.sendBiddingWin(unitId, UnionAdLoader.splashBidCache.get(unitId).get(i), adResponseWf);
                            } else if ("smb".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                SigmobAdBridge.sendWinNotification(unitId, UnionAdLoader.splashBidCache.get(unitId).get(i), adResponseWf);
                            }
                        } else {
                            if ("gdt".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                GdtAdHelper.sendLossNotification(unitId, listBidding.get(0), UnionAdLoader.splashBidCache.get(unitId).get(i));
                            } else if ("tt".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                TtAdLoader.sendLossNotification(unitId, listBidding.get(0), UnionAdLoader.splashBidCache.get(unitId).get(i));
                            } else if ("ks".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                KsAdAdapter.sendLossNotification(unitId, listBidding.get(0), UnionAdLoader.splashBidCache.get(unitId).get(i));
                            } else if ("ssp".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                SspAdManager.sendLossNotification(unitId, listBidding.get(0), UnionAdLoader.splashBidCache.get(unitId).get(i));
                            } else if ("op".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                OppoAdManager.sendLossNotification(unitId, listBidding.get(0), UnionAdLoader.splashBidCache.get(unitId).get(i));
                            } else if ("noah".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                NoahAdManager.sendBiddingLoss(unitId, listBidding.get(0), UnionAdLoader.splashBidCache.get(unitId).get(i));
                            } else if ("smb".equals(UnionAdLoader.splashBidCache.get(unitId).get(i).getAdInfo().source)) {
                                SigmobAdBridge.sendLossNotification(unitId, listBidding.get(0), UnionAdLoader.splashBidCache.get(unitId).get(i));
                            }
                        }
                    }
                    BLogger.d("UAD_SPLASH_LOG", "getThridBiddingSplashAd 开屏最高cpm:" + listBidding.get(0).getAdInfo().cpm + " Source:"
                            + listBidding.get(0).getAdInfo().source);
                    // The bid cache is emptied after the notices so those entries are not reported
                    // or returned again. The waterfall list is trimmed only when the head is
                    // tagged "1".
                    if (UnionAdLoader.splashBidCache.containsKey(unitId)) {
                        UnionAdLoader.splashBidCache.get(unitId).clear();
                    }
                    if ("1".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                        //清除缓存
                        if (UnionAdLoader.splashWfCache.containsKey(unitId) && UnionAdLoader.splashWfCache.get(unitId) != null
                                && UnionAdLoader.splashWfCache.get(unitId).size() > 0) {
                            UnionAdLoader.splashWfCache.get(unitId).remove(0);
                        }
                    }
                    return listBidding.get(0);

                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_SPLASH_LOG", "getThridBiddingSplashAd error:" + e.getMessage());
        }
        // In normal mode the head is still returned after a failure in the notification block; in
        // callback mode, or with an empty list, the result is null.
        if (listBidding.size() > 0 && !isCallbackSplash) {
            return listBidding.get(0);
        }
        return null;
    }

    /**
     * 从插屏中挑选出bidding的广告
     *
     * @param unitId 当前广告位id
     */
    public static UnionInteractionAd pickInteractionAd(long unitId) {

        // Declared outside the try so the fallback at the end can still use the merged list.
        List<UnionInteractionAd> listBidding = new ArrayList<>();
        try {
            //清空缓存列表
            listBidding.clear();
            //添加bidding缓存
            if (BiddingCacheManager.hasValidInteractionAds(unitId)) {
                BiddingCacheManager.logInterBiddingCache(unitId);
                listBidding.addAll(UnionAdLoader.interactionBidCache.get(unitId));
                BLogger.e("UAD_BIDDING_LOG", "插屏bidding缓存 size:" + UnionAdLoader.interactionBidCache.get(unitId).size());
            }
            //添加瀑布流缓存
            if (BiddingCacheManager.hasValidInteractionAdCache(unitId)) {
                // The waterfall list is added only when hasValidInteractionAdCache passes;
                // otherwise only bid entries compete.
                listBidding.addAll(UnionAdLoader.interactionAdCache.get(unitId));
                BLogger.e("UAD_BIDDING_LOG", "插屏瀑布流缓存 size:" + UnionAdLoader.interactionAdCache.get(unitId).size());
            }
            //排序，保证列表最前是最优广告
            Collections.sort(listBidding, new ComparatorSort());
            BLogger.e("UAD_BIDDING_LOG","遍历插屏缓存size=" + listBidding.size());
            for (int i = 0; i < listBidding.size(); i++) {
                BLogger.e("UAD_BIDDING_LOG", "遍历插屏缓存 source:" + listBidding.get(i).getAdInfo().source + " unitId:" + listBidding.get(i).getAdInfo().unitId + " cpm:" + listBidding.get(i).getAdInfo().cpm
                        + " wf_switch:" + listBidding.get(i).getAdInfo().floorPrice + " flag:" + listBidding.get(i).getAdInfo().rank + " isValid:" + listBidding.get(i).isValid());
            }
        } catch (Exception ignored) {

        }

        try {

                if (listBidding.size() > 0) {
                    // adResponseWf is the runner-up from the merged list: the second entry, or the
                    // head when it is the only one.
                    UnionInteractionAd adResponseWf = listBidding.get(0);
                    if (listBidding.size() >= 2) {
                        adResponseWf = listBidding.get(1);
                    }
                    if (UnionAdLoader.interactionBidCache.containsKey(unitId) && UnionAdLoader.interactionBidCache.get(unitId) != null
                            && UnionAdLoader.interactionBidCache.get(unitId).size() > 0) {
                        // interactionAdCache is read without a null check. A missing entry throws,
                        // the error is logged, and the fallback returns the head without notices.
                        if (UnionAdLoader.interactionAdCache.get(unitId).size() == 0) {
                            double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(unitId);
                            // Same average-price rule as the feed picker. Example: bid cpm 12 with
                            // avg 10 wins for index 0 and the rest lose; avg 0, or bid cpm 8
                            // against avg 10, sends losses for all bid entries and returns null.
                            if (Double.parseDouble(UnionAdLoader.interactionBidCache.get(unitId).get(0).getCpm()) > avgCpm && avgCpm > 0) {
                                BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo bid跟avg比价成功cpm:" + UnionAdLoader.interactionBidCache.get(unitId).get(0).getAdInfo().cpm
                                        + " Source:" + UnionAdLoader.interactionBidCache.get(unitId).get(0).getAdInfo().source + " unitId:"
                                        + UnionAdLoader.interactionBidCache.get(unitId).get(0).getAdInfo().unitId + " avgCpm：" + avgCpm);
                                for (int i = 0; i < UnionAdLoader.interactionBidCache.get(unitId).size(); i++) {
                                    if (i == 0) {
                                        BidResultReporter.sendInteractionWinNotification(unitId, adResponseWf);
                                    } else {
                                        BidResultReporter.sendInteractionLossNotification(unitId, i, UnionAdLoader.interactionBidCache.get(unitId).get(0));
                                    }
                                }
                            } else {
                                BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo bid跟avg比价失败:" + UnionAdLoader.interactionBidCache.get(unitId).get(0).getAdInfo().cpm
                                        + " Source:" + UnionAdLoader.interactionBidCache.get(unitId).get(0).getAdInfo().source + " unitId:"
                                        + UnionAdLoader.interactionBidCache.get(unitId).get(0).getAdInfo().unitId + " avgCpm：" + avgCpm);
                                for (int i = 0; i < UnionAdLoader.interactionBidCache.get(unitId).size(); i++) {
                                    BidResultReporter.sendInteractionLossNotification(unitId, i, UnionAdLoader.interactionBidCache.get(unitId).get(0));
                                }
                                return null;
                            }
                        } else {
                            for (int i = 0; i < UnionAdLoader.interactionBidCache.get(unitId).size(); i++) {
                                // Unlike the feed picker there is no source exception: bid index 0
                                // wins only when the merged head carries floorPrice "2". Otherwise
                                // every bid index loses to the merged head.
                                if (i == 0 && "2".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo bid0竞胜...");
                                    BidResultReporter.sendInteractionWinNotification(unitId, adResponseWf);
                                } else {
                                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo bid0最大，其他bid竞败上报或wf0最大，其他bid竞败上报...");
                                    BidResultReporter.sendInteractionLossNotification(unitId, i, listBidding.get(0));
                                }
                            }
                        }
                        BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo getThridBidding 插屏最高cpm:" + listBidding.get(0).getAdInfo().cpm + " Source:"
                                + listBidding.get(0).getAdInfo().source);
                        // A head tagged "1" drops index 0 of the waterfall list. The removal is
                        // positional, so it matches the head only when that list starts with the
                        // same ad.
                        if ("1".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                            //清除缓存
                            if (UnionAdLoader.interactionAdCache.containsKey(unitId) && UnionAdLoader.interactionAdCache.get(unitId) != null
                                    && UnionAdLoader.interactionAdCache.get(unitId).size() > 0) {
                                UnionAdLoader.interactionAdCache.get(unitId).remove(0);
                            }
                        }
                        return listBidding.get(0);

                    }
                }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_LOG", "getThridBiddingInteractionAd error:" + e.getMessage());
        }
        // Fallback, reached when there are no bid entries or a step above threw. It applies the
        // same "1" removal and returns the head, or null for an empty list, without notices.
        if (listBidding.size() > 0) {
            //wf_switch为1时移除瀑布流缓存首位
            if ("1".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                if (UnionAdLoader.interactionAdCache.containsKey(unitId) && UnionAdLoader.interactionAdCache.get(unitId) != null
                        && UnionAdLoader.interactionAdCache.get(unitId).size() > 0) {
                    UnionAdLoader.interactionAdCache.get(unitId).remove(0);
                }
            }
            return listBidding.get(0);
        }
        return null;
    }

    /**
     * 从banner中挑选出bidding的广告
     *
     * @param unitId 当前广告位id
     */
    public static UnionBannerAd pickBannerAd(long unitId) {
        // Banner candidates come from BannerPreloader's two caches; the list is declared outside
        // the try so the fallback can still use it.
        List<UnionBannerAd> listBidding = new ArrayList<>();
        try {
            //清空缓存列表
            listBidding.clear();
            //添加bidding缓存
            if (BiddingCacheManager.hasValidBannerBidCache(unitId)) {
                BiddingCacheManager.logBannerBiddingCache(unitId);
                listBidding.addAll(com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId));
                BLogger.e("UAD_BANNER_LOG", "banner bidding缓存 size:" + com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).size());
            }
            //添加瀑布流缓存
            if (BiddingCacheManager.hasValidBannerBidding(unitId)) {
                // The waterfall list is added only when hasValidBannerBidding passes for this
                // unit.
                listBidding.addAll(com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId));
                BLogger.e("UAD_BANNER_LOG", "banner 瀑布流缓存 size:" + com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId).size());
            }
            //排序，保证列表最前是最优广告
            Collections.sort(listBidding, new ComparatorSort());
            BLogger.e("UAD_BANNER_LOG","遍历banner缓存size=" + listBidding.size());
            for (int i = 0; i < listBidding.size(); i++) {
                BLogger.e("UAD_BANNER_LOG", "遍历banner缓存 source:" + listBidding.get(i).getAdInfo().source + " unitId:" + listBidding.get(i).getAdInfo().unitId + " cpm:" + listBidding.get(i).getAdInfo().cpm
                        + " wf_switch:" + listBidding.get(i).getAdInfo().floorPrice + " flag:" + listBidding.get(i).getAdInfo().rank + " isValid:" + listBidding.get(i).isValid());
            }
        } catch (Exception ignored) {

        }
        try {

                if (listBidding.size() > 0) {
                    // adResponseWf is the runner-up: the second merged entry, or the head when
                    // alone.
                    UnionBannerAd adResponseWf = listBidding.get(0);
                    if (listBidding.size() >= 2) {
                        adResponseWf = listBidding.get(1);
                    }
                    if (com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.containsKey(unitId) && com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId) != null
                            && com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).size() > 0) {
                        // bannerCache is read without a null check; a missing entry throws and
                        // leads to the fallback below.
                        if (com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId).size() == 0) {
                            double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(unitId);
                            // The bid cache's first entry wins only above a positive average cpm.
                            // Example: bid cpm 12 with avg 10 gives index 0 a win notice; avg 0
                            // sends losses to every bid entry and returns null.
                            if (Double.parseDouble(com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0).getCpm()) > avgCpm && avgCpm > 0) {
                                BLogger.d("UAD_BANNER_LOG", "InteractionAdCacheTwo bid跟avg比价成功cpm:" + com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().cpm
                                        + " Source:" + com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source + " unitId:"
                                        + com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().unitId + " avgCpm：" + avgCpm);
                                for (int i = 0; i < com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).size(); i++) {

                                    if (i == 0) {
                                        BidResultReporter.sendBannerWinNotification(unitId, adResponseWf);
                                    } else {
                                        BidResultReporter.sendBannerLossNotification(unitId, i, com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0));
                                    }
                                }
                            } else {
                                BLogger.d("UAD_BANNER_LOG", "InteractionAdCacheTwo bid跟avg比价失败:" + com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().cpm
                                        + " Source:" + com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source + " unitId:"
                                        + com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().unitId + " avgCpm：" + avgCpm);
                                for (int i = 0; i < com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).size(); i++) {
                                    BidResultReporter.sendBannerLossNotification(unitId, i, com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).get(0));
                                }
                                return null;
                            }
                        } else {
                            for (int i = 0; i < com.lannevel.union.sdk.banner.BannerPreloader.biddingCache.get(unitId).size(); i++) {
                                // With waterfall ads present, bid index 0 wins only when the
                                // merged head is tagged "2"; every other case reports a loss
                                // against the merged head.
                                if (i == 0 && "2".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                                    BidResultReporter.sendBannerWinNotification(unitId, adResponseWf);
                                } else {
                                    BidResultReporter.sendBannerLossNotification(unitId, i, listBidding.get(0));
                                }
                            }
                        }
                        BLogger.d("UAD_BANNER_LOG", "getThridBidding banner最高cpm:" + listBidding.get(0).getAdInfo().cpm + " Source:"
                                + listBidding.get(0).getAdInfo().source);
                        // A head tagged "1" removes index 0 of bannerCache, which is the head only
                        // when that list starts with the same ad.
                        if ("1".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                            //清除缓存
                            if (com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.containsKey(unitId) && com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId) != null
                                    && com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId).size() > 0) {
                                com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId).remove(0);
                            }
                        }
                        return listBidding.get(0);

                    }
                }
        } catch (Exception e) {
            BLogger.e("UAD_BANNER_LOG", "getThridBiddingBannerAd error:" + e.getMessage());
        }
        // Fallback after an exception or when the unit has no bid entries: the same "1" removal,
        // then the head, or null for an empty list, is returned without notices.
        if (listBidding.size() > 0) {
            //wf_switch为1时移除瀑布流缓存首位
            if ("1".equals(listBidding.get(0).getAdInfo().floorPrice)) {
                if (com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.containsKey(unitId) && com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId) != null
                        && com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId).size() > 0) {
                    com.lannevel.union.sdk.banner.BannerPreloader.bannerCache.get(unitId).remove(0);
                }
            }
            return listBidding.get(0);
        }
        return null;
    }

}
