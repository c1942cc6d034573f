/*
 * Sends bidding win and loss reports for banner, feed, full-screen video, interaction and
 * reward-video ads. Each method looks up a cached bid entry in a static cache for its format and
 * hands it to the adapter class whose name matches the entry's source string. Loss methods find
 * the entry under loadTime and then cpmPrice, skip the report when its rank equals
 * BiddingCacheManager.FLAG_CACHED, and otherwise call that adapter's loss method with loadTime,
 * the passed ad and the entry. Win methods take the entry under loadTime at key 0, set its rank to
 * FLAG_UNCACHED, then call that adapter's win method with the entry and the passed second ad. The
 * caches belong to BannerPreloader and UnionAdLoader and must hold the entry before these calls
 * run, and every method catches any exception so that no failure reaches the caller.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.banner.BannerPreloader;

/**
 * 竞价结果上报处理器，统一处理 WIN/LOSS 通知。
 */
public final class BidResultReporter {

    /**
     * 发送 Banner 广告竞败通知。
     */
    public static void sendBannerLossNotification(final long loadTime, final int cpmPrice, final UnionBannerAd bannerAd) {
        // The whole lookup chain is repeated for each field. If biddingCache has nothing under
        // loadTime, or nothing under cpmPrice, the next chained call throws NullPointerException,
        // and the catch below turns that into a log line.
        try {
            // Only an entry whose rank is exactly FLAG_CACHED is held back. Every other rank,
            // including FLAG_UNCACHED set by sendBannerWinNotification, goes down the reporting
            // branch.
            if (BiddingCacheManager.FLAG_CACHED != BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().rank) {
                // Logs cpm, unitId, source, floorPrice (labelled Wf_switch) and rank before
                // sending, so the log shows which entry was reported even when its source matches
                // no branch below.
                BLogger.d("UAD_BANNER_LOG", "该banner bidding非标记缓存，做竞败上报，"
                        + "cpm=" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().cpm
                        + " unitId=" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().unitId
                        + " source:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().source
                        + " Wf_switch:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().floorPrice
                        + " flag:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().rank);
                // The literal string is the receiver of equals, so a null source matches no branch
                // and nothing is sent. A source other than gdt, tt, ks, ssp or op is also dropped
                // without a log line.
                if ("gdt".equals(BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    // Each adapter gets the same three arguments: the loadTime key, the banner ad
                    // passed in, and the cached entry being reported as lost.
                    GdtAdHelper.sendLossNotification(loadTime, bannerAd, BannerPreloader.biddingCache.get(loadTime).get(cpmPrice));
                } else if ("tt".equals(BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    TtAdLoader.sendLossNotification(loadTime, bannerAd, BannerPreloader.biddingCache.get(loadTime).get(cpmPrice));
                } else if ("ks".equals(BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    KsAdAdapter.sendLossNotification(loadTime, bannerAd, BannerPreloader.biddingCache.get(loadTime).get(cpmPrice));
                } else if ("ssp".equals(BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    SspAdManager.sendLossNotification(loadTime, bannerAd, BannerPreloader.biddingCache.get(loadTime).get(cpmPrice));
                } else if ("op".equals(BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    OppoAdManager.sendLossNotification(loadTime, bannerAd, BannerPreloader.biddingCache.get(loadTime).get(cpmPrice));
                }
            } else {
                // The cached entry is kept and only logged here, so no loss is reported for it on
                // this call.
                BLogger.d("UAD_BANNER_LOG", "该banner bidding被标记缓存，暂不做竞败上报，"
                        + "cpm:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().cpm
                        + " unitId:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().unitId
                        + " source:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().source
                        + " Wf_switch:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().floorPrice
                        + " flag:" + BannerPreloader.biddingCache.get(loadTime).get(cpmPrice).getAdInfo().rank);
            }
        } catch (Exception e) {
            // Any exception from the lookup, the logging or the adapter call ends up here, and
            // only its message is logged.
            BLogger.d("UAD_BANNER_LOG", "banner sendLossNotification lossException：" + e.getMessage());
        }
    }

    /**
     * 发送信息流广告竞败通知。
     */
    public static void sendFeedLossNotification(final long loadTime, final int cpmPrice, final UnionFeedAd lastFeedAd) {

        // Works like the banner loss path, but reads UnionAdLoader.feedBidCache. A missing key at
        // either lookup level throws and is caught below.
        try {
            // The report is skipped only when rank equals FLAG_CACHED. A rank reset by
            // sendFeedWinNotification to FLAG_UNCACHED passes this check.
            if (BiddingCacheManager.FLAG_CACHED != UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().rank) {
                BLogger.d("UAD_FEED_LOG", "feedCache2 feedBidding非缓存标记做竞败上报，" +
                        "cpm:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().cpm +
                        " unitId:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().unitId +
                        " source:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().source +
                        " Wf_switch:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().floorPrice +
                        " flag:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().rank
                );

                // Feed supports gdt, tt, ks, ssp and noah but not op. An op feed entry is logged
                // above but no report is sent for it.
                if ("gdt".equals(UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    GdtAdHelper.sendLossNotification(loadTime, lastFeedAd, UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice));
                } else if ("tt".equals(UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    TtAdLoader.sendLossNotification(loadTime, lastFeedAd, UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice));
                } else if ("ks".equals(UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    KsAdAdapter.sendLossNotification(loadTime, lastFeedAd, UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice));
                } else if("ssp".equals(UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)){
                    SspAdManager.sendLossNotification(loadTime, lastFeedAd, UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice));
                } else if("noah".equals(UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)){
                    // The noah adapter's loss method is named sendBiddingLoss, not
                    // sendLossNotification, but it takes the same argument order.
                    NoahAdManager.sendBiddingLoss(loadTime, lastFeedAd,UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice));
                }
            } else {
                // A feed entry with the cached rank only gets this log line and no loss report.
                BLogger.d("UAD_FEED_LOG", "feedCache2 feedBidding缓存标记暂不做竞败上报，"
                        + "cpm:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().cpm
                        + " unitId:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().unitId
                        + " source:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().source
                        + " Wf_switch:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().floorPrice
                        + " flag:" + UnionAdLoader.feedBidCache.get(loadTime).get(cpmPrice).getAdInfo().rank
                );
            }
        } catch (Exception e) {
            // The exception message is logged with the feedCache2 tag, matching the other feed log
            // lines, so a failed lookup can be found alongside them.
            BLogger.d("UAD_FEED_LOG", "feedCache2 feed sendLossNotification lossException：" + e.getMessage());
        }

    }

    /**
     * 发送全屏视频广告竞败通知。
     */
    public static void sendFullScreenLossNotification(final long loadTime, final int cpmPrice, final UnionFullScreenVideoAd fullScreenVideoAd) {
        // Uses UnionAdLoader.fullScreenCache. This method writes no log on the reporting path, and
        // its catch is empty, so a missing entry or a failing adapter leaves no trace.
        try {
            // Same gate as the other loss methods with the operands swapped: the report is sent
            // unless rank equals FLAG_CACHED.
            if (UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getAdInfo().rank != BiddingCacheManager.FLAG_CACHED) {
                // Full-screen supports gdt, tt, ks, ssp and smb. op and noah entries fall through
                // without any report.
                if ("gdt".equals(UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    GdtAdHelper.sendLossNotification(loadTime, fullScreenVideoAd, UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice));
                } else if ("tt".equals(UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    TtAdLoader.sendLossNotification(loadTime, fullScreenVideoAd, UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice));
                } else if ("ks".equals(UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    KsAdAdapter.sendLossNotification(loadTime, fullScreenVideoAd, UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice));
                } else if ("ssp".equals(UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    SspAdManager.sendLossNotification(loadTime, fullScreenVideoAd, UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice));
                } else if ("smb".equals(UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    // smb goes to SigmobAdBridge using the same loadTime, ad and entry arguments
                    // as the other adapters.
                    SigmobAdBridge.sendLossNotification(loadTime, fullScreenVideoAd, UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice));
                }
            } else {
                // This log reads cpm through getCpm() on the entry itself, not through
                // getAdInfo().cpm as the banner, feed and interaction logs do.
                BLogger.d("UAD_FULL_LOG", "该bidding被标记缓存，暂不做竞败上报，"
                        + "cpm=" + UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getCpm()
                        + " unitId=" + UnionAdLoader.fullScreenCache.get(loadTime).get(cpmPrice).getAdInfo().unitId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发送互动广告竞败通知。
     */
    public static void sendInteractionLossNotification(final long loadTime, final int cpmPrice, final UnionInteractionAd lastCpAd) {
        // Interaction ads use UnionAdLoader.interactionBidCache with the same two-level lookup and
        // the same cached-rank gate as banner.
        try {
            // The entry counts as cached only when rank is exactly FLAG_CACHED. Any other value
            // leads to a loss report below.
            if (BiddingCacheManager.FLAG_CACHED != UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().rank) {
                BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo 该bidding非标记缓存，做竞败上报，"
                        + "cpm=" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().cpm
                        + " unitId=" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().unitId
                        + " source:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().source
                        + " Wf_switch:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().floorPrice
                        + " flag:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().rank
                );

                // The supported sources match banner: gdt, tt, ks, ssp and op. noah and smb
                // entries are logged but nothing is sent for them.
                if ("gdt".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    GdtAdHelper.sendLossNotification(loadTime, lastCpAd, UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice));
                } else if ("tt".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    TtAdLoader.sendLossNotification(loadTime, lastCpAd, UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice));
                } else if ("ks".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    KsAdAdapter.sendLossNotification(loadTime, lastCpAd, UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice));
                } else if("ssp".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)){
                    SspAdManager.sendLossNotification(loadTime, lastCpAd, UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice));
                } else if ("op".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    // op is the last branch. If the source matches none of the five, the method
                    // ends after the log with no report.
                    OppoAdManager.sendLossNotification(loadTime, lastCpAd, UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice));
                }
            } else {
                // A cached interaction entry is logged with its full details and left without a
                // loss report.
                BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo：该bidding被标记缓存，暂不做竞败上报，"
                        + "cpm:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().cpm
                        + " unitId:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().unitId
                        + " source:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().source
                        + " Wf_switch:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().floorPrice
                        + " flag:" + UnionAdLoader.interactionBidCache.get(loadTime).get(cpmPrice).getAdInfo().rank
                );
            }
        } catch (Exception e) {
            // Catches failures from the lookup, the logging and the adapter call, and logs only
            // the exception message.
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo lossException：" + e.getMessage());
        }
    }

    /**
     * 发送激励视频竞败通知。
     */
    public static void sendRewardVideoLossNotification(final long loadTime, final int cpmPrice, final UnionRewardVideoAd rewardVideoAd) {
        // Reward video reads UnionAdLoader.rewardWfCache and, like full-screen, logs nothing when
        // it reports and swallows exceptions silently.
        try {
            // Same gate as the other loss methods: the report is sent unless rank equals
            // FLAG_CACHED.
            if (UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().rank != BiddingCacheManager.FLAG_CACHED) {
                // Reward video has the widest dispatch, with seven sources: gdt, tt, ks, ssp, op,
                // noah and smb. Any other source string, or a null one, sends nothing.
                if ("gdt".equals(UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    GdtAdHelper.sendLossNotification(loadTime, rewardVideoAd, UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice));
                } else if ("tt".equals(UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    TtAdLoader.sendLossNotification(loadTime, rewardVideoAd, UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice));
                } else if ("ks".equals(UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    KsAdAdapter.sendLossNotification(loadTime, rewardVideoAd, UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice));
                } else if("ssp".equals(UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().source)){
                    SspAdManager.sendLossNotification(loadTime, rewardVideoAd, UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice));
                } else if ("op".equals(UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    OppoAdManager.sendLossNotification(loadTime, rewardVideoAd, UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice));
                } else if("noah".equals(UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().source)){
                    // As in the feed path, noah uses sendBiddingLoss, with arguments in the same
                    // order as the other adapters.
                    NoahAdManager.sendBiddingLoss(loadTime, rewardVideoAd, UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice));
                } else if ("smb".equals(UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().source)) {
                    // smb is checked last. An entry reaching this point with any other source ends
                    // the method without a report.
                    SigmobAdBridge.sendLossNotification(loadTime,rewardVideoAd, UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice));
                }
            } else {
                // The cached case logs under a bidding-cache tag instead of a reward-specific one,
                // and reads cpm through getCpm().
                BLogger.d("UAD_BIDDING_CACHE_LOG", "该bidding被标记缓存，暂不做竞败上报，"
                        + "cpm=" + UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getCpm()
                        + " unitId=" + UnionAdLoader.rewardWfCache.get(loadTime).get(cpmPrice).getAdInfo().unitId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发送 Banner 广告竞胜通知。
     */
    public static void sendBannerWinNotification(final long loadTime, final UnionBannerAd bannerAd) {

        // The winner is always the entry stored at key 0 under loadTime, whatever cpm the other
        // entries have. bannerAd is the second ad passed to the adapter with it.
        try {
            // This log dereferences bannerAd before anything else. A null second ad throws here,
            // so the rank below is never changed and no win is sent.
            BLogger.d("UAD_BANNER_LOG", "banner bidding 竞胜上报 source:" +
                    BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().source + " cpm:" +
                    BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().cpm + " unitId:" +
                    BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().unitId + " 第二banner source:" +
                    bannerAd.getAdInfo().source + " cpm:" + bannerAd.getAdInfo().cpm + " unitId:" +
                    bannerAd.getAdInfo().unitId);
            // The rank is set before dispatch, so it stays FLAG_UNCACHED even if the adapter call
            // throws or the source matches no branch. A later loss call for this same entry will
            // then not be blocked by the cached check.
            BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().rank = BiddingCacheManager.FLAG_UNCACHED;
            // The banner win dispatch covers the same five sources as banner loss. Any other
            // source changes the rank but sends no win report.
            if ("gdt".equals(BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().source)) {
                GdtAdHelper.sendWinNotification(loadTime, BannerPreloader.biddingCache.get(loadTime).get(0), bannerAd);
            } else if ("tt".equals(BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().source)) {
                TtAdLoader.sendWinNotification(loadTime, BannerPreloader.biddingCache.get(loadTime).get(0), bannerAd);
            } else if ("ks".equals(BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().source)) {
                KsAdAdapter.sendWinNotification(loadTime, BannerPreloader.biddingCache.get(loadTime).get(0), bannerAd);
            } else if ("ssp".equals(BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().source)) {
                SspAdManager.sendWinNotification(loadTime, BannerPreloader.biddingCache.get(loadTime).get(0), bannerAd);
            } else if ("op".equals(BannerPreloader.biddingCache.get(loadTime).get(0).getAdInfo().source)) {
                OppoAdManager.sendWinNotification(loadTime, BannerPreloader.biddingCache.get(loadTime).get(0), bannerAd);
            }

        } catch (Exception e) {
            // Only the message is logged. A rank already set to FLAG_UNCACHED before the failure
            // is not put back.
            BLogger.d("UAD_BANNER_LOG", "banner sendWinNotification Exception:" + e.getMessage());
        }

    }

    /**
     * 发送信息流广告竞胜通知。
     */
    public static void sendFeedWinNotification(final long loadTime, final UnionFeedAd secondFeedAd) {
        // The feed win is the feedBidCache entry at key 0 under loadTime. secondFeedAd is passed
        // to the adapter next to it.
        try {
            BLogger.d("UAD_FEED_LOG", "feedCache2 feedBidding竞胜上报source:" +
                    UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().source + " cpm:" +
                    UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().cpm + " unitId:" +
                    UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().unitId + " 第二feedSource:" +
                    secondFeedAd.getAdInfo().source + " cpm:" + secondFeedAd.getAdInfo().cpm + " unitId:" +
                    secondFeedAd.getAdInfo().unitId);
            // Runs after the log line, so a missing cache entry or a null secondFeedAd throws
            // first and leaves the rank as it was.
            UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().rank = BiddingCacheManager.FLAG_UNCACHED;

            // The feed win dispatch matches feed loss: gdt, tt, ks, ssp and noah.
            if ("gdt".equals(UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().source)) {
                GdtAdHelper.sendWinNotification(loadTime, UnionAdLoader.feedBidCache.get(loadTime).get(0), secondFeedAd);
            } else if ("tt".equals(UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().source)) {
                TtAdLoader.sendWinNotification(loadTime, UnionAdLoader.feedBidCache.get(loadTime).get(0), secondFeedAd);
            } else if ("ks".equals(UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().source)) {
                KsAdAdapter.sendWinNotification(loadTime, UnionAdLoader.feedBidCache.get(loadTime).get(0), secondFeedAd);
            }else if("ssp".equals(UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().source)){
                SspAdManager.sendWinNotification(loadTime, UnionAdLoader.feedBidCache.get(loadTime).get(0), secondFeedAd);
            }else if("noah".equals(UnionAdLoader.feedBidCache.get(loadTime).get(0).getAdInfo().source)){
                // noah wins go through sendBiddingWin with the entry first and the second ad last,
                // the same order as the other adapters' sendWinNotification.
                NoahAdManager.sendBiddingWin(loadTime, UnionAdLoader.feedBidCache.get(loadTime).get(0), secondFeedAd);
            }


        } catch (Exception e) {
            // A failure in any of the steps above is reported only through this message.
            BLogger.d("UAD_FEED_LOG", "feedCache2 sendWinNotification Exception:" + e.getMessage());
        }

    }

    /**
     * 发送互动广告竞胜通知。
     */
    public static void sendInteractionWinNotification(final long loadTime, final UnionInteractionAd secondCpAd) {
        // The interaction win is the interactionBidCache entry at key 0 under loadTime. secondCpAd
        // is passed along as the second ad.
        try {
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo 竞胜上报source:" +
                    UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().source + " cpm:" +
                    UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().cpm + " unitId:" +
                    UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().unitId + " secondInteractionAd source:" +
                    secondCpAd.getAdInfo().source + " cpm:" + secondCpAd.getAdInfo().cpm + " unitId:" +
                    secondCpAd.getAdInfo().unitId);
            // As with the other win methods, the rank is set to FLAG_UNCACHED before any adapter
            // is called, and nothing restores it if that call fails.
            UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().rank = BiddingCacheManager.FLAG_UNCACHED;

            // The interaction win dispatch matches interaction loss: gdt, tt, ks, ssp and op.
            if ("gdt".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().source)) {
                GdtAdHelper.sendWinNotification(loadTime, UnionAdLoader.interactionBidCache.get(loadTime).get(0), secondCpAd);
            } else if ("tt".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().source)) {
                TtAdLoader.sendWinNotification(loadTime, UnionAdLoader.interactionBidCache.get(loadTime).get(0), secondCpAd);
            } else if ("ks".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().source)) {
                KsAdAdapter.sendWinNotification(loadTime, UnionAdLoader.interactionBidCache.get(loadTime).get(0), secondCpAd);
            } else if("ssp".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().source)){
                SspAdManager.sendWinNotification(loadTime, UnionAdLoader.interactionBidCache.get(loadTime).get(0), secondCpAd);
            } else if ("op".equals(UnionAdLoader.interactionBidCache.get(loadTime).get(0).getAdInfo().source)) {
                // An unmatched source leaves the entry with the uncached rank and sends no win
                // report.
                OppoAdManager.sendWinNotification(loadTime, UnionAdLoader.interactionBidCache.get(loadTime).get(0), secondCpAd);
            }
        } catch (Exception e) {
            // Catches failures from the lookup, a null secondCpAd and the adapter call, and logs
            // only the message.
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo winException:" + e.getMessage());
        }
    }
}
