/*
 * Sends bid-loss notifications for the reward ads cached under one request id.
 * sendLossNotifications walks the list stored in UnionAdLoader.rewardOtherCache under reqid. For
 * each entry it sets isNewQueue when adInfo is present, logs whether the entry carries the win
 * mark, and passes the index to sendSingleLossNotification. That method skips entries ranked
 * BiddingCacheManager.FLAG_WIN and routes the rest to the platform helper chosen by the entry's
 * source string. Both methods look up the same list by reqid and index.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

/**
 * Bidding 竞败通知处理器
 * 负责处理竞败广告的 loss notification 发送
 */
public final class BiddingLossNotifier {

    /**
     * 发送竞败通知
     *
     * @param reqid           请求 id
     * @param successUnionAds 竞胜广告
     */
    public static void sendLossNotifications(long reqid, UnionRewardVideoAd successUnionAds) {
        // One try covers the whole loop, so an exception on any entry is logged with its message
        // and ends the loop; later entries then get no notification.
        try {
            for (int i = 0; i < UnionAdLoader.rewardOtherCache.get(reqid).size(); i++) {
                // isNewQueue is set before dispatch. BiddingReportHelper.buildLossReportData reads
                // this flag on the losing ad to pick its log tag and to decide whether a
                // same-source loss keeps the plain winning cpm. It also gates the random source
                // swap.
                if (UnionAdLoader.rewardOtherCache.get(reqid).get(i).getAdInfo() != null) {
                    UnionAdLoader.rewardOtherCache.get(reqid).get(i).getAdInfo().isNewQueue = true;
                }
                // This reads getAdInfo().rank without the null guard above, so an entry whose
                // adInfo is null throws here and goes to the catch.
                BLogger.e("UAD_BIDDING_NEW_LOG", "第" + i + "个cacheBiddingVideoAdNew缓存" +
                        (UnionAdLoader.rewardOtherCache.get(reqid).get(i).getAdInfo().rank != BiddingCacheManager.FLAG_WIN ?
                                "没有标记，正常竞价上报"
                                : "被标记，不做上报"));
                sendSingleLossNotification(reqid, successUnionAds, i);
            }
            BLogger.e("UAD_BIDDING_NEW_LOG", "ThridNewBiddingManager sendLossNotification");
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_NEW_LOG", "ThridNewBiddingManager error:" + e.getMessage());
        }
    }

    /**
     * 发送单个竞败通知
     *
     * @param reqid           请求 id
     * @param successUnionAds 竞胜广告
     * @param index           广告索引
     */
    private static void sendSingleLossNotification(long reqid, UnionRewardVideoAd successUnionAds, int index) {
        // 跳过已被标记的广告
        if (UnionAdLoader.rewardOtherCache.get(reqid).get(index).getAdInfo().rank == BiddingCacheManager.FLAG_WIN) {
            // An entry carrying FLAG_WIN gets no loss notification; only the log line in the
            // caller records it.
            return;
        }

        String source = UnionAdLoader.rewardOtherCache.get(reqid).get(index).getAdInfo().source;
        UnionRewardVideoAd loserAd = UnionAdLoader.rewardOtherCache.get(reqid).get(index);

        // Dispatch needs an exact, case-sensitive source match, and a source not listed here, or
        // null, sends nothing. noah uses sendBiddingLoss and the others use sendLossNotification;
        // each gets the request id, the winner and this loser.
        if ("gdt".equals(source)) {
            GdtAdHelper.sendLossNotification(reqid, successUnionAds, loserAd);
        } else if ("tt".equals(source)) {
            TtAdLoader.sendLossNotification(reqid, successUnionAds, loserAd);
        } else if ("ks".equals(source)) {
            KsAdAdapter.sendLossNotification(reqid, successUnionAds, loserAd);
        } else if ("ssp".equals(source)) {
            SspAdManager.sendLossNotification(reqid, successUnionAds, loserAd);
        } else if ("op".equals(source)) {
            OppoAdManager.sendLossNotification(reqid, successUnionAds, loserAd);
        } else if ("noah".equals(source)) {
            NoahAdManager.sendBiddingLoss(reqid, successUnionAds, loserAd);
        } else if ("smb".equals(source)) {
            SigmobAdBridge.sendLossNotification(reqid, successUnionAds, loserAd);
        }
    }
}
