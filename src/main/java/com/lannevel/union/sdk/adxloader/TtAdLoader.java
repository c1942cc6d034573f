/*
 * Connects the union ad layer to the TT ad SDK through static calls only. init builds a
 * TTAdConfig, starts the SDK and sets initialized once start succeeds. Every request method except
 * requestBanner checks that flag before building an AdSlot and loading through createAdNative for
 * the current activity. Each load callback copies slot settings into a UnifiedAdInfo, wraps the
 * SDK ad (RewardVideoAdWrapper, AdHolder, BannerAdImpl and others) and reports fill, show or
 * errors through AdEventReporter. The result goes either to a WaterfallCallback, which moves to
 * the next network on failure or takes preloaded ads, or to the caller's listener.
 * sendWinNotification and sendLossNotification report bidding outcomes to the SDK ad objects, with
 * prices scaled by 100.
 */
package com.lannevel.union.sdk.adxloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdHolder;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.BannerAdImpl;
import com.lannevel.union.sdk.ad.BiddingSplashHolder;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.ad.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.ad.UnionFeedAdImpl;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.BiddingReportHelper;
import com.lannevel.union.sdk.bidding.DuplicateCreativeChecker;
import com.lannevel.union.sdk.bidding.WfListProvider;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Has no instance state: every field and method is static, so the flag, app id and config below
 * are shared by all callers in the process.
 */
public final class TtAdLoader {
    /**
     * Maps a package name to the ad info that should follow its install. It is created lazily by
     * addInstallListener and is public so other code can read it. Because keys are weak, an entry
     * can vanish once nothing else strongly holds the package-name string.
     */
    public static WeakHashMap<String, UnifiedAdInfo> installListeners;
    /**
     * Set to true only inside the TTAdSdk.start success callback and never cleared in this class.
     * When it is false, requests fail with 60006, and init may run again because its guard checks
     * this flag.
     */
    static boolean initialized;
    /**
     * Holds the last TTAdConfig built by init. It is kept after TTAdSdk.init receives it, and init
     * replaces it whenever it runs again.
     */
    private static TTAdConfig adConfig;
    /**
     * Holds the id from the last init that passed the guard. requestReward uses it for the media
     * extra. init compares against it so that a call with a different id re-runs initialisation.
     */
    private static String appId;

    // Tells the TT SDK that its ad lost the bid, with the winning price and bidder.
    public static void sendLossNotification(long slotId, Object winAd, Object ttAd) {
        // Any exception thrown while parsing a cpm string or casting an ad is caught here. It is
        // logged and reported as a third_bidding_loss error instead of reaching the caller.
        try {
            // The reward branch is taken when either argument is a reward ad. Otherwise the types
            // are tried in a fixed order (splash, interaction, banner, feed, full screen), and the
            // first instanceof match on either argument decides the branch.
            boolean isReward = winAd instanceof UnionRewardVideoAd;
            // Maps the winner's source to a bidder name for the SDK. "gdt" becomes "ylh", "ks"
            // keeps the default "kuai", and any other source clears it to "". rewardWinBidder is
            // used only in the reward branch and starts empty.
            String winBidder = "kuai";
            String rewardWinBidder = "";
            if (!isReward && !(ttAd instanceof UnionRewardVideoAd)) {
                if (winAd instanceof UnionSplashAd || ttAd instanceof UnionSplashAd) {
                    // The winner's cpm string is scaled by 100 before it reaches the SDK, so "3.5"
                    // becomes 350.0. The winner's info is read even when only ttAd matched the
                    // type check.
                    double price = Double.parseDouble(((UnionSplashAd) winAd).getAdInfo().cpm) * 100.0;
                    if ("gdt".equals(((UnionSplashAd) winAd).getAdInfo().source)) {
                        winBidder = "ylh";
                    } else if (!"ks".equals(((UnionSplashAd) winAd).getAdInfo().source)) {
                        winBidder = "";
                    }
                    BLogger.e("UAD_BIDDING_LOG",
                            "\u5f00\u5c4ftt sendLossNotification reportPrice=".concat(String.valueOf(price)));
                    ((UnionSplashAd) ttAd).getTTSplashAd().loss(price, "102", winBidder);
                    // Records the comparison under "third_bidding_loss", with the winner's info
                    // and the losing TT ad. This branch then returns, so later type checks never
                    // run.
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionSplashAd) winAd).getAdInfo(),
                            (UnionSplashAd) ttAd, "third_bidding_loss");
                    return;
                }
                if (winAd instanceof UnionInteractionAd || ttAd instanceof UnionInteractionAd) {
                    // Interaction ads follow the same price and bidder mapping as splash. The loss
                    // goes to the full-screen video object that the interaction wrapper exposes.
                    double price = Double.parseDouble(((UnionInteractionAd) winAd).getAdInfo().cpm) * 100.0;
                    if ("gdt".equals(((UnionInteractionAd) winAd).getAdInfo().source)) {
                        winBidder = "ylh";
                    } else if (!"ks".equals(((UnionInteractionAd) winAd).getAdInfo().source)) {
                        winBidder = "";
                    }
                    BLogger.e("UAD_BIDDING_LOG",
                            "\u63d2\u5c4ftt sendLossNotification reportPrice=".concat(String.valueOf(price)));
                    ((UnionInteractionAd) ttAd).getTTFullScreenVideoAd().loss(price, "102", winBidder);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionInteractionAd) winAd).getAdInfo(), ttAd,
                            "third_bidding_loss");
                    return;
                }
                if (winAd instanceof UnionBannerAd || ttAd instanceof UnionBannerAd) {
                    // For banners, the loss is sent through the expressAd field, so ttAd must be a
                    // BannerAdImpl in addition to a UnionBannerAd.
                    double price = Double.parseDouble(((UnionBannerAd) winAd).getAdInfo().cpm) * 100.0;
                    if ("gdt".equals(((UnionBannerAd) winAd).getAdInfo().source)) {
                        winBidder = "ylh";
                    } else if (!"ks".equals(((UnionBannerAd) winAd).getAdInfo().source)) {
                        winBidder = "";
                    }
                    BLogger.e("UAD_BANNER_LOG",
                            "tt banner sendLossNotification reportPrice=".concat(String.valueOf(price)));
                    ((BannerAdImpl) ttAd).expressAd.loss(price, "102", winBidder);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionBannerAd) winAd).getAdInfo(), ttAd,
                            "third_bidding_loss");
                    return;
                }
                if (winAd instanceof UnionFeedAd || ttAd instanceof UnionFeedAd) {
                    // Feed ads report the loss on their native express SDK object. The price is
                    // again the winner's cpm times 100.
                    double price = Double.parseDouble(((UnionFeedAd) winAd).getAdInfo().cpm) * 100.0;
                    if ("gdt".equals(((UnionFeedAd) winAd).getAdInfo().source)) {
                        winBidder = "ylh";
                    } else if (!"ks".equals(((UnionFeedAd) winAd).getAdInfo().source)) {
                        winBidder = "";
                    }
                    BLogger.d("UAD_FEED_LOG", "tt feed sendLossNotification reportPrice=".concat(String.valueOf(price)));
                    ((UnionFeedAd) ttAd).getTtNativeExpressAd().loss(price, "102", winBidder);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionFeedAd) winAd).getAdInfo(), ttAd,
                            "third_bidding_loss");
                    return;
                }
                if (winAd instanceof UnionFullScreenVideoAd || ttAd instanceof UnionFullScreenVideoAd) {
                    // Full screen starts from the highest cached cpm across all slots and raises
                    // it to the winner's cpm when that is higher. For example, a cache max of 2.0
                    // and a winner at "3.1" give 310.0.
                    double price = BiddingCacheManager.getMaxCpmAllSlots() * 100.0;
                    UnifiedAdInfo winInfo = null;
                    // When the winner or its info is missing, the bidder name becomes "" and the
                    // price stays at the cache maximum.
                    if (winAd != null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                        winInfo = ((UnionFullScreenVideoAd) winAd).getAdInfo();
                        if (price < Double.parseDouble(winInfo.cpm) * 100.0) {
                            price = Double.parseDouble(winInfo.cpm) * 100.0;
                        }
                        if ("gdt".equals(winInfo.source)) {
                            winBidder = "ylh";
                        } else if (!"ks".equals(winInfo.source)) {
                            winBidder = "";
                        }
                    } else {
                        winBidder = "";
                    }
                    // When neither the cache nor the winner gave a positive price, the average cpm
                    // for this slot id is used, scaled the same way.
                    if (price <= 0.0) {
                        price = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                    }
                    BLogger.d("UAD_FULL_LOG", "tt full sendLossNotification reportPrice=".concat(String.valueOf(price)));
                    // An AdHolder may carry an express ad, a full-screen video ad or a splash ad.
                    // The fields are checked in that order, and only the first non-null one
                    // receives the loss. requestSplash fills ttSplashAd.
                    AdHolder holder = (AdHolder) ttAd;
                    if (holder.expressAd != null) {
                        holder.expressAd.loss(price, "102", winBidder);
                    } else if (holder.fullScreenVideoAd != null) {
                        holder.fullScreenVideoAd.loss(price, "102", winBidder);
                    } else if (holder.ttSplashAd != null) {
                        holder.ttSplashAd.loss(price, "102", winBidder);
                    }
                    if (winInfo == null) {
                        winInfo = new UnifiedAdInfo();
                        winInfo.cpm = "" + price / 100.0;
                    }
                    AdEventReporter.reportCompareCpm("tt", slotId, winInfo, ttAd, "third_bidding_loss");
                }
            } else {
                // For reward ads, a winner cpm of "1" is replaced by the lowest cpm configured for
                // the winner's slot. For example, a lowest cpm of 5 gives a price of 500.0.
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    int lowestCpm = AdTool.getAdTool().getAdxManager()
                            .getLowestCpm(((UnionRewardVideoAd) winAd).getAdInfo().slotId);
                    String cpm;
                    if ("1".equals(((UnionRewardVideoAd) winAd).getAdInfo().cpm)) {
                        cpm = String.valueOf(lowestCpm);
                    } else {
                        cpm = ((UnionRewardVideoAd) winAd).getAdInfo().cpm;
                    }
                    double price = Double.parseDouble(cpm) * 100.0;
                    // Unlike the other branches, the reward bidder is "ylh" for gdt, "kuai" for
                    // ks, and otherwise stays "".
                    if ("gdt".equals(((UnionRewardVideoAd) winAd).getAdInfo().source)) {
                        rewardWinBidder = "ylh";
                    } else if ("ks".equals(((UnionRewardVideoAd) winAd).getAdInfo().source)) {
                        rewardWinBidder = "kuai";
                    }
                    BLogger.d("UAD_BIDDING_LOG",
                            "TT sendLossNotification reportPrice=" + price + " win_bidder=" + rewardWinBidder, true);
                    // When the report helper returns a non-empty source, its report cpm overrides
                    // the price (for example 4.2 gives 420.0). The bidder then becomes "ylh" for
                    // gdt, stays "kuai" for ks, and otherwise takes the source name itself. The TT
                    // ad's info also records lossPrice and bidPrice.
                    BiddingReportData data = BiddingReportHelper.buildLossReportData("tt", (UnionRewardVideoAd) winAd,
                            (UnionRewardVideoAd) ttAd);
                    if (!TextUtils.isEmpty(data.getSource())) {
                        price = data.getReportCpm() * 100.0;
                        if ("gdt".equals(data.getSource())) {
                            winBidder = "ylh";
                        } else if (!"ks".equals(data.getSource())) {
                            winBidder = data.getSource();
                        }
                        ((UnionRewardVideoAd) ttAd).getAdInfo().lossPrice = "" + price / 100.0;
                        ((UnionRewardVideoAd) ttAd).getAdInfo().bidPrice = data.getSource();
                        BLogger.e("UAD_BIDDING_LOG",
                                "TT sendLossNotification reportPrice2=" + price + " win_bidder2=" + winBidder, true);
                        rewardWinBidder = winBidder;
                    }
                    ((RewardVideoAdWrapper) ttAd).rewardVideoAd.loss(price, "102", rewardWinBidder);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(),
                            (UnionRewardVideoAd) ttAd, "third_bidding_loss");
                    return;
                }
                // When there is no winner at all, the loss uses the slot's average cpm times 100,
                // reason "100" and an empty bidder. A null winner info is reported.
                if (winAd == null && ttAd != null) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "TT sendLossNotification avgCpm=" + avgCpm + " win_bidder=onLine",
                            true);
                    ((RewardVideoAdWrapper) ttAd).rewardVideoAd.loss(avgCpm * 100.0, "100", "");
                    AdEventReporter.reportCompareCpm("tt", slotId, null, ttAd, "third_bidding_loss");
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("tt", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    private static void loadExpressFeed(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener,
            WaterfallCallback callback, String origin, boolean isBuff) {
        // A slot width of 0 falls back to the screen width in dp. The height is passed as 0 and is
        // not taken from the slot.
        float width = slot.getExpressViewWidth() == 0.0F
                ? UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext())
                : slot.getExpressViewWidth();
        // isBuff chooses a PRELOAD load type for cache fills and LOAD for direct requests. The ad
        // count comes from the slot, so several ads can come back.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                .setAdCount(slot.getAdCount()).setAdLoadType(isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(width, 0.0F).build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public final void onError(int code, String message) {
                // The failing unit is recorded through WfListProvider before the error is routed.
                WfListProvider.getFeedErrorUnitIdList(slot, code, message, "tt");
                // Only one party hears about a failure. An unfinished waterfall moves to the next
                // network; otherwise the listener gets the SDK code and message.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(code, message);
                }
                // Slot errors are reported only for non-preload requests, with code 60007 and the
                // SDK code and message joined by a colon.
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                }
                BLogger.e("UAD_FEED_LOG",
                        "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u5931\u8d25 " + code + " : " + message);
            }

            @Override
            public final void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Each returned SDK ad gets its own UnifiedAdInfo. Template, width and height are
                // copied into the priority, ratio and scale fields.
                if (list != null && list.size() != 0) {
                    List<UnionFeedAd> feedAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        UnifiedAdInfo info = UnifiedAdInfo.fromTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 0,
                                list.get(i));
                        info.origin = origin;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        info.priority = slot.getTemplate();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        try {
                            String cpm;
                            // When wf_switch is "2", the ad's own media-extra "price" is used.
                            // ecpm keeps the raw integer, and cpm is that value divided by 100
                            // with two decimals, so 1234 gives "12.34". The comma replacement
                            // keeps a dot under locales that format decimals with a comma.
                            if ("2".equals(slot.getWf_switch())) {
                                info.ecpm = (Integer) list.get(i).getMediaExtraInfo().get("price");
                                cpm = String.format("%.2f",
                                        Float.valueOf(((Integer) list.get(i).getMediaExtraInfo().get("price"))
                                        .intValue() / 100.0F)).replace(",", ".");
                            } else {
                                cpm = slot.getCpm();
                            }
                            info.cpm = cpm;
                        } catch (Exception e) {
                            BLogger.d("UAD_FEED_LOG", "feedAd tt cpm error:" + e.getMessage());
                        }
                        info.floorPrice = slot.getWf_switch();
                        info.wfSort = slot.getWf_sort();
                        info.validTime = slot.getValid_time();
                        info.showCount = slot.getRty_cn();
                        UnionFeedAdImpl feedAd = new UnionFeedAdImpl(list.get(i), info, isBuff, slot);
                        // Wrappers are built and fills reported even without a listener; only
                        // collecting them into the list is skipped.
                        if (listener != null) {
                            feedAds.add(feedAd);
                        }
                        AdEventReporter.reportAdFill(info);
                        BLogger.d("UAD_FEED_LOG",
                                "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u6210\u529f " + feedAd.toString());
                    }
                    if (listener != null) {
                        listener.onLoad(feedAds);
                    }
                    return;
                }
                // An empty or null list is handled like a load error. It is reported as 60008 even
                // for preloads, unlike onError above.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(-1,
                            "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                }
                AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                BLogger.e("UAD_FEED_LOG",
                        "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
            }
        });
    }

    public static void requestReward(UnionAdSlot slot, AdLoadRequest request) {
        // A null request returns without reporting anything.
        if (request == null) {
            return;
        }
        if (slot != null && initialized) {
            // Reward requests are forced to a single ad, whatever count the slot carried.
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a unitId=" + slot.getUnitId(),
                    !request.isBuff);
            // A preload is skipped when this unit already has a cached ad.
            if (request.isBuff && BiddingCacheManager.hasAdPositionCache(slot.getUnitId())) {
                // The waterfall moves to the next network only when isCallError returns false for
                // this cache-exists error. Either way, no SDK request is made.
                if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007,
                        slot.getUnitId() + "\u5e7f\u544a\u4f4d\u5df2\u7ecf\u5b58\u5728\u7f13\u5b58")) {
                    request.waterfallCallback.loadNextAd("tt");
                }
                return;
            }
            // The ext string has the form "unitId=<unit id>".
            StringBuilder ext = new StringBuilder();
            ext.append("unitId=").append(slot.getUnitId());
            // Uses a fixed 1080x1920 image size and the device id as user id. The media extra is
            // built from appId and the slot. Slot orientation 0 maps to SDK orientation 2, and
            // anything else maps to 1.
            AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                    .setAdLoadType(request.isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                    .setAdCount(slot.getAdCount())
                    .setImageAcceptedSize(1080, 1920).setUserID(AdTool.getAdTool().getDeviceId())
                    .setMediaExtra(ExtraParamsUtils.getExtraParams(appId, slot)).setExt(ext.toString())
                    .setOrientation(slot.getOrientation() == 0 ? 2 : 1).build();
            // Records the outgoing request together with its preload flag before the SDK call.
            AdEventReporter.cacheSlot(slot, "tt", request.isBuff);
            TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                    .loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public final void onError(int code, String message) {
                    BLogger.e("UAD_LOG",
                            slot.getUnitId() + " \u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u5931\u8d25 " + code
                            + " : " + message);
                    // A drop is reported for every failure, while the slot error is reported only
                    // for non-preload requests.
                    AdEventReporter.reportAdDrop(slot, "tt", code, message);
                    if (request.isBuff) {
                        new StringBuilder().append(code).append(":").append(message);
                    } else {
                        AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                    }
                    // If a waterfall callback exists it takes the error, and the listener is
                    // skipped even when the waterfall has finished. It moves on only when
                    // isCallError returns false.
                    if (request.waterfallCallback != null) {
                        if (!request.waterfallCallback.isCallError(code, message)) {
                            request.waterfallCallback.loadNextAd("tt");
                        }
                    } else if (request.rewardListener != null) {
                        request.rewardListener.onError(code, message);
                    }
                }

                @Override
                public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // A null ad moves an unfinished waterfall forward; otherwise the listener gets
                    // -1. The 60008 report is skipped for preloads.
                    if (ad == null) {
                        if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                            request.waterfallCallback.loadNextAd("tt");
                        } else if (request.rewardListener != null) {
                            request.rewardListener.onError(-1,
                                    "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                        }
                        if (request.isBuff) {
                            slot.getSlotId();
                        } else {
                            AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                        }
                        BLogger.e("UAD_LOG",
                                "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                        return;
                    }
                    // Builds the ad info from the SDK reward ad, then adds origin and the slot's
                    // app and web info.
                    UnifiedAdInfo info = UnifiedAdInfo.fromTtRewardVideo(slot.getSlotId(), slot.getUnitId(), ad);
                    info.origin = request.origin;
                    info.appInfo = slot.getAppInfo();
                    info.webInfo = slot.getWebInfo();
                    try {
                        // extra takes the "transUuid" field from the media extra JSON that was
                        // sent with the request. A parse failure prints the stack trace and leaves
                        // extra unset.
                        info.extra = new JSONObject(adSlot.getMediaExtra()).optString("transUuid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String cpm;
                        // The same wf_switch "2" rule applies: raw price into ecpm, and price/100
                        // with two decimals into cpm. For example, 850 gives "8.50".
                        if ("2".equals(slot.getWf_switch())) {
                            info.ecpm = (Integer) ad.getMediaExtraInfo().get("price");
                            cpm = String.format("%.2f",
                                    Float.valueOf(((Integer) ad.getMediaExtraInfo().get("price")).intValue() / 100.0F))
                                    .replace(",", ".");
                        } else {
                            cpm = slot.getCpm();
                        }
                        info.cpm = cpm;
                    } catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    info.floorPrice = slot.getWf_switch();
                    info.wfSort = slot.getWf_sort();
                    info.validTime = slot.getValid_time();
                    // timestamp holds the time in milliseconds since the slot started fetching. It
                    // goes out with the fill report and is then reset.
                    info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    info.repeatCount = slot.getReq_count();
                    info.showCount = slot.getRty_cn();
                    info.hasVideo = slot.isIs_force();
                    info.sessionKey = slot.getAd_online_staus();
                    // The duplicate check runs for every load but blocks only preloads. A repeated
                    // creative is reported as a same-fill, is not wrapped, and may move the
                    // waterfall on.
                    boolean isDuplicate = DuplicateCreativeChecker.isDuplicateRewardAd(slot.getSlotId(), ad);
                    if (request.isBuff && isDuplicate) {
                        BLogger.d("UAD_LOG",
                                "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58");
                        AdEventReporter.reportAdFillSame(info);
                        if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007,
                                "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58")) {
                            request.waterfallCallback.loadNextAd("tt");
                        }
                        return;
                    }
                    // The wrapper is what win and loss notifications later cast ttAd to.
                    RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(ad, info);
                    AdEventReporter.reportAdFill(info);
                    // Only the fill report carries the load time; reports made later from this
                    // info see 0.
                    info.timestamp = 0L;
                    if (!request.isBuff) {
                        // For direct requests, the show event is reported as soon as the ad loads.
                        AdEventReporter.reportShow(info);
                    }
                    BLogger.d("UAD_LOG", "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u6210\u529f",
                            !request.isBuff);
                    // A preload with a waterfall hands the wrapper to onLoaded and skips the
                    // listener. Every other case goes to the listener, if one is set.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(wrapper);
                        return;
                    }
                    if (request.rewardListener != null) {
                        request.rewardListener.onLoad(wrapper);
                    }
                }

                @Override
                public final void onRewardVideoCached() {
                }

                @Override
                public final void onRewardVideoCached(TTRewardVideoAd ad) {
                }
            });
            return;
        }
        // Reached when the slot is null or the SDK is not initialized, and the listener gets
        // 60006. For non-preloads the report code is 60001 if initialized (so the slot was null)
        // and 60006 otherwise, with slot id 0 for a null slot.
        if (request.rewardListener != null) {
            request.rewardListener.onError(60006, "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u9519\u8bef");
        }
        if (request.isBuff) {
            if (slot != null) {
                slot.getSlotId();
            }
        } else {
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
        }
        BLogger.e("UAD_LOG", "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u9519\u8bef60006", true);
    }

    private static void loadDrawFeed(UnionAdSlot slot, WaterfallCallback callback,
            UnionDrawVideoAd.UnionDrawVideoAdListener listener, String origin, boolean isBuff) {
        // Image and express sizes default to 1080x1920 when the slot's values are 0. Non-zero
        // values are truncated to int, so 360.7 becomes 360.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                .setAdLoadType(isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setImageAcceptedSize(slot.getExpressViewWidth() == 0.0F ? 1080 : (int) slot.getExpressViewWidth(),
                        slot.getExpressViewHeight() == 0.0F ? 1920 : (int) slot.getExpressViewHeight())
                .setExpressViewAcceptedSize(slot.getExpressViewWidth() == 0.0F ? 1080.0F
                        : (int) slot.getExpressViewWidth(),
                        slot.getExpressViewHeight() == 0.0F ? 1920.0F : (int) slot.getExpressViewHeight())
                .setAdCount(slot.getAdCount()).build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public final void onError(int code, String message) {
                // Failures go to an unfinished waterfall first and to the listener otherwise. The
                // slot error is reported only for non-preloads.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(code, message);
                }
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                }
                BLogger.e("UAD_LOG",
                        "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u5931\u8d25 " + code + " : "
                        + message);
            }

            @Override
            public final void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                // Each draw ad is wrapped through fromTtFeed. cpm always comes from the slot
                // config, because this path has no bidding-price branch.
                if (list != null && !list.isEmpty()) {
                    List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        UnifiedAdInfo info = UnifiedAdInfo.fromTtFeed(slot.getSlotId(), slot.getUnitId(),
                                list.get(i));
                        info.origin = origin;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        // position takes the slot's screen type. ratio and scale are assigned
                        // twice with the same values.
                        info.position = slot.getScreenType();
                        info.priority = slot.getTemplate();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        info.cpm = slot.getCpm();
                        info.floorPrice = slot.getWf_switch();
                        info.wfSort = slot.getWf_sort();
                        info.validTime = slot.getValid_time();
                        // Load latency is stored for the fill report and zeroed right after it, as
                        // in the other loaders.
                        info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                        UnionDrawVideoAd drawAd = new UnionDrawVideoAdImpl(list.get(i), info, slot);
                        drawAds.add(drawAd);
                        drawAd.setAdInfo(info);
                        AdEventReporter.reportAdFill(info);
                        info.timestamp = 0L;
                        BLogger.d("UAD_LOG",
                                "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u6a21\u7248\u5e7f\u544a\u6210\u529f " + drawAd.toString());
                    }
                    // The listener gets every wrapper built above, in SDK order, even for
                    // preloads.
                    if (listener != null) {
                        listener.onLoad(drawAds);
                    }
                    return;
                }
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(-1,
                            "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                }
                // An empty result counts as 60008 only for non-preload requests.
                if (!isBuff) {
                    AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                }
                BLogger.e("UAD_LOG",
                        "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
            }
        });
    }

    private static String getAppName(Context context) {
        String name = "";
        try {
            // The label is cast to String. Any exception, including a label that is not a String,
            // leaves the name as "".
            name = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
        }
        return name;
    }

    // Tells the TT SDK that its ad won the bid, with the second-highest price.
    public static void sendWinNotification(long slotId, Object ttAd, Object otherAd) {
        // Any exception is reported as a third_bidding_win error and not logged. The SDK ad then
        // gets no win call.
        try {
            // The reward branch accepts any otherAd type and even null. The other branches require
            // both ads to be the same ad type.
            if (ttAd instanceof UnionRewardVideoAd) {
                if (ttAd != null && ((UnionRewardVideoAd) ttAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG",
                            "TT sendWinNotification ecpm=" + ((UnionRewardVideoAd) ttAd).getAdInfo().ecpm, true);
                    double price;
                    // The second price comes from the rival reward ad. A cpm of "1" is replaced by
                    // the rival slot's lowest cpm, and for example "2.8" gives 280.0.
                    // buildWinReportData can override the price and marks the rival's info with
                    // lossPrice and bidPrice.
                    if (otherAd != null && otherAd instanceof UnionRewardVideoAd) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager()
                                .getLowestCpm(((UnionRewardVideoAd) otherAd).getAdInfo().slotId);
                        price = Double.parseDouble("1".equals(((UnionRewardVideoAd) otherAd).getAdInfo().cpm)
                                ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) otherAd).getAdInfo().cpm) * 100.0;
                        BiddingReportData data = BiddingReportHelper.buildWinReportData("tt", (UnionRewardVideoAd) ttAd,
                                (UnionRewardVideoAd) otherAd);
                        if (!TextUtils.isEmpty(data.getSource())) {
                            price = data.getReportCpm() * 100.0;
                            ((UnionRewardVideoAd) otherAd).getAdInfo().lossPrice = "" + price / 100.0;
                            ((UnionRewardVideoAd) otherAd).getAdInfo().bidPrice = data.getSource();
                        }
                    } else {
                        // Without a rival reward ad, the slot's average cpm times 100 is sent as
                        // the second price.
                        price = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                    }
                    BLogger.d("UAD_BIDDING_LOG",
                            "TT \u7ade\u4ef7\u6210\u529f\uff0c\u7b2c\u4e8c\u9ad8 reportPrice=".concat(String.valueOf(price)),
                            true);
                    BLogger.d("UAD_BIDDING_LOG",
                            "TT sendWinNotification setPrice=" + ((UnionRewardVideoAd) ttAd).getAdInfo().ecpm, true);
                    ((RewardVideoAdWrapper) ttAd).rewardVideoAd.win(price);
                    ((RewardVideoAdWrapper) ttAd).rewardVideoAd
                            .setPrice((double) ((UnionRewardVideoAd) ttAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionRewardVideoAd) ttAd).getAdInfo(), otherAd,
                            "third_bidding_win");
                    return;
                }
            } else if (ttAd instanceof UnionSplashAd && otherAd instanceof UnionSplashAd) {
                if (ttAd != null && ((UnionSplashAd) ttAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG",
                            "\u5f00\u5c4fTT sendWinNotification ecpm=" + ((UnionSplashAd) ttAd).getAdInfo().ecpm, true);
                    // Splash, interaction, banner and feed wins all use the rival's cpm times 100
                    // as the second price and the TT ad's ecpm as its own price.
                    double price = Double.parseDouble(((UnionSplashAd) otherAd).getAdInfo().cpm) * 100.0;
                    ((UnionSplashAd) ttAd).getTTSplashAd().win(price);
                    ((UnionSplashAd) ttAd).getTTSplashAd().setPrice((double) ((UnionSplashAd) ttAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionSplashAd) ttAd).getAdInfo(), otherAd,
                            "third_bidding_win");
                    return;
                }
            } else if (ttAd instanceof UnionInteractionAd && otherAd instanceof UnionInteractionAd) {
                if (ttAd != null && ((UnionInteractionAd) ttAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG",
                            "\u63d2\u5c4fTT sendWinNotification ecpm=" + ((UnionInteractionAd) ttAd).getAdInfo().ecpm,
                            true);
                    double price = Double.parseDouble(((UnionInteractionAd) otherAd).getAdInfo().cpm) * 100.0;
                    ((UnionInteractionAd) ttAd).getTTFullScreenVideoAd().win(price);
                    ((UnionInteractionAd) ttAd).getTTFullScreenVideoAd()
                            .setPrice((double) ((UnionInteractionAd) ttAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionInteractionAd) ttAd).getAdInfo(), otherAd,
                            "third_bidding_win");
                    return;
                }
            } else if (ttAd instanceof UnionBannerAd && otherAd instanceof UnionBannerAd) {
                if (ttAd != null && ((UnionBannerAd) ttAd).getAdInfo() != null) {
                    BLogger.d("UAD_BANNER_LOG",
                            "TT banner sendWinNotification ecpm=" + ((UnionBannerAd) ttAd).getAdInfo().ecpm, true);
                    double price = Double.parseDouble(((UnionBannerAd) otherAd).getAdInfo().cpm) * 100.0;
                    ((BannerAdImpl) ttAd).expressAd.win(price);
                    ((BannerAdImpl) ttAd).expressAd.setPrice((double) ((UnionBannerAd) ttAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionBannerAd) ttAd).getAdInfo(), otherAd,
                            "third_bidding_win");
                    return;
                }
            } else if (ttAd instanceof UnionFeedAd && otherAd instanceof UnionFeedAd) {
                if (ttAd != null && ((UnionFeedAd) ttAd).getAdInfo() != null) {
                    double price = Double.parseDouble(((UnionFeedAd) otherAd).getAdInfo().cpm) * 100.0;
                    BLogger.d("UAD_FEED_LOG", "tt feed sendWinNotification ecpm=" + ((UnionFeedAd) ttAd).getAdInfo().ecpm,
                            true);
                    ((UnionFeedAd) ttAd).getTtNativeExpressAd().win(price);
                    ((UnionFeedAd) ttAd).getTtNativeExpressAd().setPrice((double) ((UnionFeedAd) ttAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("tt", slotId, ((UnionFeedAd) ttAd).getAdInfo(), otherAd,
                            "third_bidding_win");
                    return;
                }
            } else if (ttAd instanceof UnionFullScreenVideoAd && otherAd instanceof UnionFullScreenVideoAd
                    && ttAd != null && ((UnionFullScreenVideoAd) ttAd).getAdInfo() != null) {
                // The full-screen price starts at the highest cached cpm but is replaced, not
                // maxed, by the rival's cpm when the rival has info. For example, a cache of 5.0
                // and a rival at "3.0" give 300.0. A non-positive result falls back to the average
                // cpm.
                double price = BiddingCacheManager.getMaxCpmAllSlots() * 100.0;
                if (otherAd != null && ((UnionFullScreenVideoAd) otherAd).getAdInfo() != null) {
                    price = Double.parseDouble(((UnionFullScreenVideoAd) otherAd).getAdInfo().cpm) * 100.0;
                }
                if (price <= 0.0) {
                    price = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                }
                BLogger.d("UAD_FULL_LOG",
                        "tt full sendWinNotification ecpm=" + ((UnionFullScreenVideoAd) ttAd).getAdInfo().ecpm, true);
                // The holder fields are tried in the same order as in the loss path, and only the
                // first non-null SDK object gets win and setPrice.
                AdHolder holder = (AdHolder) ttAd;
                if (holder.expressAd != null) {
                    holder.expressAd.win(price);
                    holder.expressAd.setPrice((double) ((UnionFullScreenVideoAd) ttAd).getAdInfo().ecpm);
                } else if (holder.fullScreenVideoAd != null) {
                    holder.fullScreenVideoAd.win(price);
                    holder.fullScreenVideoAd.setPrice((double) ((UnionFullScreenVideoAd) ttAd).getAdInfo().ecpm);
                } else if (holder.ttSplashAd != null) {
                    holder.ttSplashAd.win(price);
                    holder.ttSplashAd.setPrice((double) ((UnionFullScreenVideoAd) ttAd).getAdInfo().ecpm);
                }
                AdEventReporter.reportCompareCpm("tt", slotId, ((UnionFullScreenVideoAd) ttAd).getAdInfo(), otherAd,
                        "third_bidding_win");
            }
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("tt", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    public static void init(Context context, String id, boolean debug, UnionCustomController controller) {
        // Runs when a non-empty id arrives before a successful start, or when a stored appId
        // differs from the new id. For example, a stored "A" with init("B") rebuilds the config
        // and starts the SDK again.
        if (!TextUtils.isEmpty(id) && !initialized || !TextUtils.isEmpty(appId) && !appId.equals(id)) {
            try {
                // appId is stored before the config is built, so it is updated even if the builder
                // or SDK init then throws.
                appId = id;
                // The app name comes from the package label and may be "". Notifications are
                // allowed, the debug flag is passed through, and multi-process support is off.
                adConfig = new TTAdConfig.Builder().appId(id).appName(getAppName(context)).titleBarTheme(1)
                        .allowShowNotify(true).debug(debug).directDownloadNetworkType(4, 3)
                        .supportMultiProcess(false).build();
                // alist returns the opposite of the adx manager's forbid-permission flag. Device
                // identifiers are supplied from GlobalConfig, and each isCanUse method returns
                // false.
                adConfig.setCustomController(new TTCustomController() {
                    @Override
                    public final boolean alist() {
                        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
                    }

                    @Override
                    public final String getAndroidId() {
                        return GlobalConfig.getAndroidId();
                    }

                    @Override
                    public final String getDevImei() {
                        return GlobalConfig.getImei();
                    }

                    @Override
                    public final String getDevOaid() {
                        return GlobalConfig.getOAID();
                    }

                    @Override
                    public final String getMacAddress() {
                        return GlobalConfig.getMac();
                    }

                    @Override
                    public final boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public final boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public final boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    public final boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public final boolean isCanUseWifiState() {
                        return false;
                    }
                });
                // init must come before start. start reports its result asynchronously, so
                // initialized can still be false right after this method returns.
                TTAdSdk.init(context, adConfig);
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public final void fail(int code, String message) {
                        AdEventReporter.reportAdInit("tt", code, message);
                        BLogger.e("UAD_LOG", "\u5934\u6761SDK\u521d\u59cb\u5316\u5931\u8d25", true);
                    }

                    @Override
                    public final void success() {
                        // Success sets the shared flag first and then notifies the controller with
                        // "tt". It reports code 1.
                        initialized = true;
                        if (controller != null) {
                            controller.onInitEnd("tt");
                        }
                        AdEventReporter.reportAdInit("tt", 1, "");
                        BLogger.d("UAD_LOG", "\u5934\u6761SDK\u521d\u59cb\u5316\u6210\u529f", true);
                    }
                });
            } catch (Exception e) {
                // Exceptions from building or starting are reported with code 0 and the message,
                // or "" when the message is null.
                AdEventReporter.reportAdInit("tt", 0, e.getMessage() == null ? "" : e.getMessage());
                BLogger.e("UAD_LOG", "\u5934\u6761SDK\u521d\u59cb\u5316\u5931\u8d25", true);
                e.printStackTrace();
            }
        }
    }

    public static void requestBanner(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener,
            WaterfallCallback callback, String origin, boolean isBuff) {
        // Nothing here checks initialized or a null slot; the slot is read directly. Width falls
        // back to screen dp, and height is taken from the slot as it is.
        float width = slot.getExpressViewWidth() == 0.0F
                ? UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext())
                : slot.getExpressViewWidth();
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                .setAdCount(slot.getAdCount()).setAdLoadType(isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(width, slot.getExpressViewHeight()).build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public final void onError(int code, String message) {
                // Unlike the feed loader, banners report the non-preload slot error before routing
                // the failure.
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                }
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(code, message);
                }
                BLogger.e("UAD_BANNER_LOG",
                        "\u8bf7\u6c42TT banner\u6a21\u7248\u5e7f\u544a\u5931\u8d25 " + code + " : " + message);
            }

            @Override
            public final void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() != 0) {
                    List<UnionBannerAd> bannerAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        UnifiedAdInfo info = UnifiedAdInfo.fromTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 0,
                                list.get(i));
                        info.origin = origin;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        info.priority = slot.getTemplate();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        // source is set to "tt" explicitly on each banner info.
                        info.source = "tt";
                        try {
                            String cpm;
                            if ("2".equals(slot.getWf_switch())) {
                                info.ecpm = (Integer) list.get(i).getMediaExtraInfo().get("price");
                                cpm = String.format("%.2f",
                                        Float.valueOf(((Integer) list.get(i).getMediaExtraInfo().get("price"))
                                        .intValue() / 100.0F)).replace(",", ".");
                            } else {
                                cpm = slot.getCpm();
                            }
                            info.cpm = cpm;
                        } catch (Exception e) {
                            Log.e("UAD_BANNER_LOG", "tt setCpm error:" + e.getMessage());
                        }
                        info.floorPrice = slot.getWf_switch();
                        info.wfSort = slot.getWf_sort();
                        info.validTime = slot.getValid_time();
                        info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                        info.repeatCount = slot.getReq_count();
                        info.showCount = slot.getRty_cn();
                        info.hasVideo = slot.isIs_force();
                        // BannerAdImpl keeps the SDK express ad in the field that later win and
                        // loss notifications use.
                        BannerAdImpl bannerAd = new BannerAdImpl(list.get(i), info, slot);
                        if (listener != null) {
                            bannerAds.add(bannerAd);
                        }
                        AdEventReporter.reportAdFill(info);
                        info.timestamp = 0L;
                        // For direct requests the show event is reported for each banner at load
                        // time, after the fill report.
                        if (!isBuff) {
                            AdEventReporter.reportShow(info);
                        }
                        BLogger.d("UAD_BANNER_LOG",
                                "\u8bf7\u6c42TT banner\u6a21\u7248\u5e7f\u544a\u6210\u529f cpm=" + bannerAd.getCpm()
                                + " wf_switch=" + info.floorPrice);
                    }
                    if (listener != null) {
                        listener.onLoad(bannerAds);
                    }
                    return;
                }
                // An empty result goes to an unfinished waterfall or to the listener, and is
                // reported as 60008 even for preloads.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(-1, "\u8bf7\u6c42banner\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                }
                AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                BLogger.e("UAD_BANNER_LOG",
                        "\u8bf7\u6c42TT banner\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
            }
        });
    }

    public static void requestFeed(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener,
            WaterfallCallback callback, String origin, boolean isBuff) {
        if (slot != null && initialized) {
            BLogger.d("UAD_FEED_LOG", "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u5e7f\u544a adCount = " + slot.getAdCount());
            BLogger.d("UAD_FEED_LOG", "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u5e7f\u544a unitId = " + slot.getUnitId());
            // Slot type 1 uses the native feed loader, which ignores the waterfall callback and
            // the preload flag. Any other type uses the express loader.
            if (slot.getSlotType() == 1) {
                loadNativeFeed(slot, listener, origin);
                return;
            }
            loadExpressFeed(slot, listener, callback, origin, isBuff);
            return;
        }
        if (listener != null) {
            listener.onError(60006, "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u5e7f\u544a\u9519\u8bef");
        }
        // The listener gets 60006, and the report uses 60001 when the SDK is initialized (meaning
        // the slot was null), with slot id 0 for a null slot.
        AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
        BLogger.e("UAD_FEED_LOG", "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u5e7f\u544a\u9519\u8bef 60006", true);
    }

    private static void loadNativeFeed(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, String origin) {
        // Native feed requests ask for 640x320 images and set no load type.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320).setAdCount(slot.getAdCount()).build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public final void onError(int code, String message) {
                // There is no waterfall here, so errors always reach the listener. The slot error
                // is reported whatever the request kind.
                if (listener != null) {
                    listener.onError(code, message);
                }
                WfListProvider.getFeedErrorUnitIdList(slot, code, message, "tt");
                AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                BLogger.e("UAD_FEED_LOG",
                        "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u5931\u8d25 " + code + " : "
                        + message);
            }

            @Override
            public final void onFeedAdLoad(List<TTFeedAd> list) {
                if (list != null && list.size() != 0) {
                    List<UnionFeedAd> feedAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Only display fields and showCount are copied from the slot. Price and
                        // waterfall fields stay as fromTtFeed left them.
                        UnifiedAdInfo info = UnifiedAdInfo.fromTtFeed(slot.getSlotId(), slot.getUnitId(), list.get(i));
                        info.origin = origin;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        info.priority = slot.getTemplate();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        info.showCount = slot.getRty_cn();
                        // The two-argument wrapper is used here, without the preload flag or slot
                        // that the express feed passes.
                        UnionFeedAdImpl feedAd = new UnionFeedAdImpl(list.get(i), info);
                        if (listener != null) {
                            feedAds.add(feedAd);
                        }
                        AdEventReporter.reportAdFill(info);
                        BLogger.d("UAD_LOG",
                                "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u6210\u529f "
                                + feedAd.toString());
                    }
                    if (listener != null) {
                        listener.onLoad(feedAds);
                    }
                    return;
                }
                // An empty native result goes straight to the listener with -1 and is reported as
                // 60008.
                if (listener != null) {
                    listener.onError(-1,
                            "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                }
                AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                BLogger.e("UAD_LOG",
                        "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
            }
        });
    }

    public static void requestInteraction(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener,
            WaterfallCallback callback, String origin, boolean isBuff) {
        if (slot != null && initialized) {
            // Interaction requests are forced to one ad and ask for a 1080x1920 express size.
            // Orientation 0 maps to 2, and anything else to 1.
            slot.setAdCount(1);
            BLogger.d("UAD_LOG",
                    "\u8bf7\u6c42TT\u63d2\u5c4f\u89c6\u9891\u5e7f\u544a unitId = " + slot.getUnitId() + " isBuff:"
                    + isBuff);
            AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                    .setAdLoadType(isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD).setAdCount(slot.getAdCount())
                    .setExpressViewAcceptedSize(1080.0F, 1920.0F).setOrientation(slot.getOrientation() == 0 ? 2 : 1)
                    .build();
            AdEventReporter.reportRealSlot(slot, "tt");
            TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                    .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public final void onError(int code, String message) {
                    // Routing happens before reporting: an unfinished waterfall gets the next
                    // network, and otherwise the listener gets the error.
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("tt");
                    } else if (listener != null) {
                        listener.onError(code, message);
                    }
                    if (isBuff) {
                        new StringBuilder().append(code).append(":").append(message);
                    } else {
                        AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                    }
                    BLogger.e("UAD_LOG",
                            "\u8bf7\u6c42TT\u65b0\u63d2\u5c4f\u89c6\u9891\u5e7f\u544a\u5931\u8d25 " + code + " : "
                            + message + " isBuff:" + isBuff);
                }

                @Override
                public final void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // A null ad is routed like an error and reported as 60008 even for preloads.
                    if (ad == null) {
                        if (callback != null && !callback.isFinished()) {
                            callback.loadNextAd("tt");
                        } else if (listener != null) {
                            listener.onError(-1,
                                    "\u8bf7\u6c42TT\u6a21\u7248\u65b0\u63d2\u5c4f\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                        }
                        AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                        BLogger.e("UAD_LOG",
                                "\u8bf7\u6c42TT\u4fe1\u6a21\u7248\u65b0\u63d2\u5c4f\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                        return;
                    }
                    // The single ad is still delivered as a one-element list.
                    List<UnionInteractionAd> interactionAds = new ArrayList<>();
                    UnifiedAdInfo info = UnifiedAdInfo.fromTtFullScreenVideo(slot.getSlotId(), slot.getUnitId(), 0, ad);
                    info.origin = origin;
                    info.appInfo = slot.getAppInfo();
                    info.webInfo = slot.getWebInfo();
                    info.priority = slot.getTemplate();
                    info.ratio = slot.getExpressViewWidth();
                    info.scale = slot.getExpressViewHeight();
                    try {
                        String cpm;
                        // Bidding slots ("2") take the price from the ad's media extra; others use
                        // the configured slot cpm.
                        if ("2".equals(slot.getWf_switch())) {
                            info.ecpm = (Integer) ad.getMediaExtraInfo().get("price");
                            cpm = String.format("%.2f",
                                    Float.valueOf(((Integer) ad.getMediaExtraInfo().get("price")).intValue() / 100.0F))
                                    .replace(",", ".");
                        } else {
                            cpm = slot.getCpm();
                        }
                        info.cpm = cpm;
                    } catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    info.floorPrice = slot.getWf_switch();
                    info.showCount = slot.getRty_cn();
                    info.wfSort = slot.getWf_sort();
                    info.validTime = slot.getValid_time();
                    info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    // InteractionAdImpl receives the preload flag and the slot along with the SDK
                    // ad.
                    InteractionAdImpl interactionAd = new InteractionAdImpl(ad, info, isBuff, slot);
                    if (listener != null) {
                        interactionAds.add(interactionAd);
                    }
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0L;
                    // For direct requests the show is reported at load time, after the fill
                    // report.
                    if (!isBuff) {
                        AdEventReporter.reportShow(info);
                    }
                    BLogger.d("UAD_LOG",
                            "\u8bf7\u6c42TT\u65b0\u63d2\u5c4f\u6a21\u7248\u5e7f\u544a\u6210\u529f " + interactionAd.toString());
                    // There is no onLoaded hand-off here, so preloads are also delivered to the
                    // listener.
                    if (listener != null) {
                        listener.onLoad(interactionAds);
                    }
                }

                @Override
                public final void onFullScreenVideoCached() {
                }

                @Override
                public final void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }
            });
            return;
        }
        // The listener gets 60006. Non-preloads are reported as 60001 when initialized and as
        // 60006 otherwise.
        if (listener != null) {
            listener.onError(60006, "\u8bf7\u6c42TT\u63d2\u5c4f\u89c6\u9891\u5e7f\u544a\u9519\u8bef");
        }
        if (isBuff) {
            if (slot != null) {
                slot.getSlotId();
            }
        } else {
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
        }
        BLogger.e("UAD_LOG",
                "\u8bf7\u6c42TT\u63d2\u5c4f\u89c6\u9891\u5e7f\u544a\u9519\u8bef60006 isBuff:"
                .concat(String.valueOf(isBuff)), true);
    }

    public static void requestSplashWithTimeout(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener,
            WaterfallCallback callback, String origin, long timeout, boolean isBuff) {
        // The callbacks work on a clone of the slot. A null slot or a failed clone leaves slotCopy
        // null and leads to the error path below.
        UnionAdSlot slotCopy = null;
        try {
            slotCopy = slot.clone();
        } catch (Exception e) {
        }
        if (slotCopy != null && initialized) {
            AdEventReporter.reportRealSlot(slotCopy, "tt");
            // The express size is the screen width in dp by the screen height converted from px. A
            // positive slot height replaces the dp height, and the pixel height is recomputed from
            // it with dp2px.
            float screenWidthDp = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            int screenWidthInPx = UIUtils.getScreenWidthInPx(AdUnionTool.getAdTool().getContext());
            int screenHeightInPx = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
            float heightDp = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenHeightInPx);
            if (slotCopy.getExpressViewHeight() > 0.0F) {
                heightDp = slotCopy.getExpressViewHeight();
                screenHeightInPx = UIUtils.dp2px(AdUnionTool.getAdTool().getContext(), heightDp);
            }
            AdSlot adSlot = new AdSlot.Builder().setCodeId(slotCopy.getUnitId())
                    .setAdLoadType(isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD).setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(screenWidthDp, heightDp)
                    .setImageAcceptedSize(screenWidthInPx, screenHeightInPx).build();
            TTAdNative adNative = TTAdSdk.getAdManager()
                    .createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
            BLogger.d("UAD_LOG", "\u8bf7\u6c42tt\u5f00\u5c4f\u5e7f\u544a unitId=" + adSlot.getCodeId() + " timeout="
                    + timeout);
            // Final alias of the clone, for use inside the anonymous listener.
            final UnionAdSlot splashSlot = slotCopy;
            // The timeout is narrowed from long to int for the SDK call. Values above
            // Integer.MAX_VALUE therefore wrap around.
            adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public final void onSplashLoadFail(CSJAdError error) {
                    // Load failures report the slot error only for non-preloads. An unfinished
                    // waterfall then takes over, and otherwise the listener gets the SDK error.
                    if (isBuff) {
                        new StringBuilder().append(error.getCode()).append(":").append(error.getMsg());
                    } else {
                        AdEventReporter.reportSlotError(splashSlot, "tt", 60007, error.getCode() + ":" + error.getMsg());
                    }
                    BLogger.e("UAD_LOG",
                            "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u5931\u8d25 " + error.getCode() + " : "
                            + error.getMsg(), true);
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("tt");
                        return;
                    }
                    if (listener != null) {
                        listener.onError(error.getCode(), error.getMsg());
                    }
                }

                // Nothing is delivered on load success; the ad reaches the caller only after
                // rendering succeeds.
                @Override
                public final void onSplashLoadSuccess(CSJSplashAd ad) {
                }

                @Override
                public final void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                    // Render failures follow the same reporting and routing as load failures.
                    if (isBuff) {
                        new StringBuilder().append(error.getCode()).append(":").append(error.getMsg());
                    } else {
                        AdEventReporter.reportSlotError(splashSlot, "tt", 60007, error.getCode() + ":" + error.getMsg());
                    }
                    BLogger.e("UAD_LOG",
                            "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u5931\u8d25 " + error.getCode() + " : "
                            + error.getMsg(), true);
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("tt");
                        return;
                    }
                    if (listener != null) {
                        listener.onError(error.getCode(), error.getMsg());
                    }
                }

                @Override
                public final void onSplashRenderSuccess(CSJSplashAd ad) {
                    // A null ad is routed like a failure, and 60008 is reported only for
                    // non-preloads.
                    if (ad == null) {
                        if (callback != null && !callback.isFinished()) {
                            callback.loadNextAd("tt");
                        } else if (listener != null) {
                            listener.onError(-1, "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                        }
                        if (isBuff) {
                            splashSlot.getSlotId();
                        } else {
                            AdEventReporter.reportAdError(splashSlot.getSlotId(), "tt", 60008, "");
                        }
                        BLogger.e("UAD_LOG", "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e",
                                true);
                        return;
                    }
                    UnifiedAdInfo info = UnifiedAdInfo.fromTtSplash(splashSlot.getSlotId(), splashSlot.getUnitId(), ad);
                    info.origin = origin;
                    info.appInfo = splashSlot.getAppInfo();
                    info.webInfo = splashSlot.getWebInfo();
                    // Price errors here are swallowed without logging, leaving info.cpm as
                    // fromTtSplash set it.
                    try {
                        String cpm;
                        if ("2".equals(splashSlot.getWf_switch())) {
                            info.ecpm = (Integer) ad.getMediaExtraInfo().get("price");
                            cpm = String.format("%.2f",
                                    Float.valueOf(((Integer) ad.getMediaExtraInfo().get("price")).intValue() / 100.0F))
                                    .replace(",", ".");
                        } else {
                            cpm = splashSlot.getCpm();
                        }
                        info.cpm = cpm;
                    } catch (Exception e) {
                    }
                    info.wfSort = splashSlot.getWf_sort();
                    info.floorPrice = splashSlot.getWf_switch();
                    // unitId is copied from the slot clone, along with the waterfall sort, floor
                    // switch and validity time.
                    info.unitId = splashSlot.getUnitId();
                    info.validTime = splashSlot.getValid_time();
                    info.timestamp = System.currentTimeMillis() - splashSlot.getStartFetchTime();
                    // The splash is wrapped in a BiddingSplashHolder. It skips the duplicate check
                    // and the waterfall onLoaded hand-off, and goes straight to the listener.
                    UnionSplashAd splashAd = new BiddingSplashHolder(ad, info);
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0L;
                    if (listener != null) {
                        listener.onLoad(splashAd);
                    }
                    // The success log uses a different prefix for bidding slots (floorPrice "2")
                    // and adds cpm and unit id.
                    BLogger.d("UAD_LOG",
                            ("2".equals(info.floorPrice)
                            ? new StringBuilder("\u8bf7\u6c42TT bidding\u5f00\u5c4f\u5e7f\u544a\u6210\u529f cpm=")
                            : new StringBuilder("\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u6210\u529f cpm="))
                            .append(splashAd.getAdInfo().cpm).append(" unitId=").append(splashAd.getAdInfo().unitId)
                            .toString());
                }
            }, (int) timeout);
            return;
        }
        // Without a listener this fallback does nothing at all: no waterfall hand-off and no
        // report.
        if (listener != null) {
            // Not initialized yet: hand over to the next network in the waterfall when possible.
            if (!initialized && callback != null && !callback.isFinished()) {
                callback.loadNextAd("tt");
                BLogger.e("UAD_LOG",
                        "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u672a\u521d\u59cb\u5316,\u8fdb\u884c\u8865\u4f59", true);
                return;
            }
            // Reached when the SDK is initialized but the clone is missing, or when there is no
            // usable waterfall. The report uses 60001 or 60006 depending on the flag.
            listener.onError(60006, "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u9519\u8bef");
            AdEventReporter.reportAdError(slotCopy == null ? 0L : slotCopy.getSlotId(), "tt",
                    initialized ? 60001 : 60006, "");
            BLogger.e("UAD_LOG", "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u9519\u8bef60006", true);
        }
    }

    public static void requestFullScreenFeed(UnionAdSlot slot, AdLoadRequest request) {
        // A null request returns without reporting anything.
        if (request == null) {
            return;
        }
        if (slot != null && initialized) {
            float screenWidthDp;
            // Width falls back to the screen width in dp when the slot's width is 0. The height is
            // passed from the slot unchanged.
            if (slot.getExpressViewWidth() == 0.0F) {
                screenWidthDp = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            } else {
                screenWidthDp = slot.getExpressViewWidth();
            }
            // One ad is requested, and only the first element of the result is used below.
            slot.setAdCount(1);
            AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                    .setAdCount(slot.getAdCount())
                    .setAdLoadType(request.isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                    .setExpressViewAcceptedSize(screenWidthDp, slot.getExpressViewHeight()).build();
            // Records the outgoing request together with its preload flag before the SDK call.
            AdEventReporter.cacheSlot(slot, "tt", request.isBuff);
            BLogger.d("UAD_FEED_LOG",
                    "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u5e7f\u544a unitId = " + slot.getUnitId() + " expressViewWidth="
                    + screenWidthDp);
            TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                    .loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public final void onError(int code, String message) {
                    // The try makes exceptions thrown by reporting or by the callbacks disappear
                    // silently inside this error handler.
                    try {
                        BLogger.e("UAD_FEED_LOG",
                                slot.getUnitId()
                                + "\u8bf7\u6c42TT\u6a21\u677f\u4fe1\u606f\u6d41\u5e7f\u544a\u5931\u8d25 msg" + message
                                + " : " + code + " isBuff:" + request.isBuff, !request.isBuff);
                        if (!request.isBuff) {
                            AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                        }
                        // A waterfall callback takes the error whenever it exists and continues
                        // only when isCallError returns false. The listener is used only when
                        // there is no waterfall.
                        if (request.waterfallCallback != null) {
                            if (!request.waterfallCallback.isCallError(code, message)) {
                                request.waterfallCallback.loadNextAd("tt");
                            }
                        } else if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(code, message);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public final void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    BLogger.d("UAD_FEED_LOG",
                            "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u89c6\u9891\u5e7f\u544a\u6210\u529f  isBuff:" + request.isBuff);
                    // The 60008 report for an empty list is made before the branching and only for
                    // non-preloads.
                    if (request.isBuff) {
                        slot.getSlotId();
                    } else if (list == null || list.size() == 0) {
                        AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                    }
                    if (list != null && list.size() != 0) {
                        // Only list.get(0) is wrapped, and 3 is passed as the express-ad kind to
                        // fromTtNativeExpress.
                        UnifiedAdInfo info = UnifiedAdInfo.fromTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 3,
                                list.get(0));
                        info.origin = request.origin;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        try {
                            String cpm;
                            // Bidding slots ("2") take the price from the first ad's media extra,
                            // divided by 100 for cpm. Others use the slot cpm.
                            if ("2".equals(slot.getWf_switch())) {
                                info.ecpm = (Integer) list.get(0).getMediaExtraInfo().get("price");
                                cpm = String.format("%.2f",
                                        Float.valueOf(((Integer) list.get(0).getMediaExtraInfo().get("price"))
                                        .intValue() / 100.0F)).replace(",", ".");
                            } else {
                                cpm = slot.getCpm();
                            }
                            info.cpm = cpm;
                        } catch (Exception e) {
                            Log.e("UAD_FEED_LOG", "setCpm error:" + e.getMessage());
                        }
                        info.validTime = slot.getValid_time();
                        info.floorPrice = slot.getWf_switch();
                        info.wfSort = slot.getWf_sort();
                        // secondaryPrice is set to "1" for this path, as in requestSplash and
                        // requestFullScreenVideo.
                        info.secondaryPrice = "1";
                        info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                        info.repeatCount = slot.getReq_count();
                        info.showCount = slot.getRty_cn();
                        info.hasVideo = slot.isIs_force();
                        info.sessionKey = slot.getAd_online_staus();
                        // A preloaded duplicate creative is reported as a same-fill and dropped.
                        // The waterfall may then move on.
                        boolean isDuplicate = DuplicateCreativeChecker.isDuplicateFullScreenAd(slot.getSlotId(), list.get(0));
                        if (request.isBuff && isDuplicate) {
                            BLogger.d("UAD_LOG",
                                    "\u8bf7\u6c42TT\u5168\u5c4f\u4fe1\u606f\u6d41\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58");
                            AdEventReporter.reportAdFillSame(info);
                            if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007,
                                    "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58")) {
                                request.waterfallCallback.loadNextAd("tt");
                            }
                            return;
                        }
                        // The AdHolder built from the express ad is what full-screen win and loss
                        // notifications later cast ttAd to.
                        AdHolder holder = new AdHolder(list.get(0), info);
                        AdEventReporter.reportAdFill(info);
                        info.timestamp = 0L;
                        if (!request.isBuff) {
                            AdEventReporter.reportShow(info);
                        }
                        BLogger.d("UAD_FEED_LOG",
                                "\u8bf7\u6c42TT\u4fe1\u606f\u6d41\u89c6\u9891\u5e7f\u544a\u6210\u529f:" + info.cpm);
                        // A preload with a waterfall hands the holder to onLoaded. Any other case
                        // goes to the full-screen listener.
                        if (request.waterfallCallback != null && request.isBuff) {
                            request.waterfallCallback.onLoaded(holder);
                            return;
                        }
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onLoad(holder);
                        }
                        return;
                    }
                    // No ads: an unfinished waterfall gets the next network, otherwise the
                    // listener gets -1.
                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("tt");
                        return;
                    }
                    if (request.fullScreenListener != null) {
                        request.fullScreenListener.onError(-1,
                                "\u8bf7\u6c42TT\u5168\u5c4f\u4fe1\u606f\u6d41\u89c6\u9891\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e isBuff:"
                                + request.isBuff);
                    }
                }
            });
            return;
        }
        // The fallback for a null slot or an uninitialised SDK. The listener gets 60006, and only
        // non-preloads are reported.
        if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(60006, "\u8bf7\u6c42TT\u5168\u5c4f\u4fe1\u606f\u6d41\u5e7f\u544a\u9519\u8bef");
        }
        if (request.isBuff) {
            if (slot != null) {
                slot.getSlotId();
            }
        } else {
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
        }
        BLogger.e("UAD_FEED_LOG",
                (slot == null ? null : slot.getUnitId())
                + " \u8bf7\u6c42TT\u5168\u5c4f\u4fe1\u606f\u6d41\u5e7f\u544a\u9519\u8bef60006 isBuff:"
                + request.isBuff, true);
    }

    public static void requestDrawVideo(UnionAdSlot slot, WaterfallCallback callback,
            UnionDrawVideoAd.UnionDrawVideoAdListener listener, String origin, boolean isBuff) {
        if (slot != null && initialized) {
            BLogger.d("UAD_LOG", "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u5e7f\u544a adCount = " + slot.getAdCount());
            // Slot type 1 uses self-rendered draw ads, and other types use express draw ads. Both
            // receive the waterfall and the preload flag.
            if (slot.getSlotType() == 1) {
                loadDrawFeed(slot, callback, listener, origin, isBuff);
                return;
            }
            loadExpressDrawFeed(slot, callback, listener, origin, isBuff);
            return;
        }
        if (listener != null) {
            listener.onError(60006, "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u5e7f\u544a\u9519\u8bef");
        }
        // Unlike some fallbacks, this one reports even for preloads, with 60001 when initialized
        // and 60006 otherwise.
        AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
        BLogger.e("UAD_LOG", "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u5e7f\u544a\u9519\u8bef 60006", true);
    }

    public static void addInstallListener(String packageName, UnifiedAdInfo info) {
        // Empty package names and null infos are ignored. A second call for the same package
        // replaces the earlier info.
        if (!TextUtils.isEmpty(packageName) && info != null) {
            if (installListeners == null) {
                installListeners = new WeakHashMap<>();
            }
            BLogger.d("UAD_LOG",
                    "\u6dfb\u52a0\u8fdbTT\u5b89\u88c5\u76d1\u542c\u961f\u5217 ".concat(String.valueOf(packageName)));
            installListeners.put(packageName, info);
        }
    }

    public static void requestSplash(UnionAdSlot slot, AdLoadRequest request) {
        if (request == null) {
            return;
        }
        if (slot != null && initialized) {
            // The timeout comes from the adx manager and is narrowed to int when it is passed to
            // loadSplashAd.
            long splashTimeout = AdTool.getAdTool().getAdxManager().getSplashTimeout();
            // logPrefix has the form "<slotId> unitId:<unitId>" and leads every splash log line
            // below.
            String logPrefix = slot.getSlotId() + " unitId:" + slot.getUnitId();
            // Uses the same sizing as requestSplashWithTimeout: screen width in dp, and a positive
            // slot height overriding the converted screen height.
            AdEventReporter.reportRealSlot(slot, "tt");
            float screenWidthDp = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            int screenWidthInPx = UIUtils.getScreenWidthInPx(AdUnionTool.getAdTool().getContext());
            int screenHeightInPx = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
            float heightDp = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenHeightInPx);
            if (slot.getExpressViewHeight() > 0.0F) {
                heightDp = slot.getExpressViewHeight();
                screenHeightInPx = UIUtils.dp2px(AdUnionTool.getAdTool().getContext(), heightDp);
            }
            AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId())
                    .setAdLoadType(request.isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD).setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(screenWidthDp, heightDp)
                    .setImageAcceptedSize(screenWidthInPx, screenHeightInPx).build();
            TTAdNative adNative = TTAdSdk.getAdManager()
                    .createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
            BLogger.d("UAD_SPLASH_LOG",
                    logPrefix + " \u8bf7\u6c42tt\u5f00\u5c4f\u5e7f\u544a unitId=" + adSlot.getCodeId());
            adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public final void onSplashLoadSuccess(CSJSplashAd ad) {
                    // Load success is only logged with the media extra; the ad is delivered after
                    // render success.
                    BLogger.d("UAD_SPLASH_LOG",
                            logPrefix + "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544aonSplashLoadSuccess "
                            + ad.getMediaExtraInfo());
                }

                @Override
                public final void onSplashLoadFail(CSJAdError error) {
                    // Failures report the slot error for non-preloads. They then go to an
                    // unfinished waterfall or else to fullScreenListener, which this path uses for
                    // splash results.
                    if (request.isBuff) {
                        new StringBuilder().append(error.getCode()).append(":").append(error.getMsg());
                    } else {
                        AdEventReporter.reportSlotError(slot, "tt", 60007, error.getCode() + ":" + error.getMsg());
                    }
                    BLogger.e("UAD_SPLASH_LOG",
                            logPrefix + "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u5931\u8d25 " + error.getCode() + " : "
                            + error.getMsg(), true);
                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("tt");
                        return;
                    }
                    if (request.fullScreenListener != null) {
                        request.fullScreenListener.onError(error.getCode(), error.getMsg());
                    }
                }

                @Override
                public final void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                    // Render failures take the same reporting and routing as load failures.
                    if (request.isBuff) {
                        new StringBuilder().append(error.getCode()).append(":").append(error.getMsg());
                    } else {
                        AdEventReporter.reportSlotError(slot, "tt", 60007, error.getCode() + ":" + error.getMsg());
                    }
                    BLogger.e("UAD_SPLASH_LOG",
                            logPrefix + "onSplashRenderFail\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u5931\u8d25 "
                            + error.getCode() + " : " + error.getMsg(), true);
                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("tt");
                        return;
                    }
                    if (request.fullScreenListener != null) {
                        request.fullScreenListener.onError(error.getCode(), error.getMsg());
                    }
                }

                @Override
                public final void onSplashRenderSuccess(CSJSplashAd ad) {
                    // A null rendered ad is routed like a failure, and 60008 is reported only for
                    // non-preloads.
                    if (ad == null) {
                        if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                            request.waterfallCallback.loadNextAd("tt");
                        } else if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(-1,
                                    "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                        }
                        if (request.isBuff) {
                            slot.getSlotId();
                        } else {
                            AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                        }
                        BLogger.e("UAD_SPLASH_LOG",
                                logPrefix + "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e", true);
                        return;
                    }
                    UnifiedAdInfo info = UnifiedAdInfo.fromTtSplash(slot.getSlotId(), slot.getUnitId(), ad);
                    info.origin = request.origin;
                    info.appInfo = slot.getAppInfo();
                    info.webInfo = slot.getWebInfo();
                    try {
                        String cpm;
                        // Bidding slots ("2") take the price from the splash ad's media extra; a
                        // failure is logged with the slot prefix.
                        if ("2".equals(slot.getWf_switch())) {
                            info.ecpm = (Integer) ad.getMediaExtraInfo().get("price");
                            cpm = String.format("%.2f",
                                    Float.valueOf(((Integer) ad.getMediaExtraInfo().get("price")).intValue() / 100.0F))
                                    .replace(",", ".");
                        } else {
                            cpm = slot.getCpm();
                        }
                        info.cpm = cpm;
                    } catch (Exception e) {
                        BLogger.e("UAD_SPLASH_LOG", logPrefix + "tt cpm error:" + e.getMessage());
                    }
                    info.wfSort = slot.getWf_sort();
                    info.floorPrice = slot.getWf_switch();
                    info.unitId = slot.getUnitId();
                    // secondaryPrice "1", hasVideo and sessionKey are set here but not in
                    // requestSplashWithTimeout.
                    info.secondaryPrice = "1";
                    info.validTime = slot.getValid_time();
                    info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    info.hasVideo = slot.isIs_force();
                    info.sessionKey = slot.getAd_online_staus();
                    // The splash ad goes through the full-screen duplicate check. A preloaded
                    // duplicate is reported as a same-fill and dropped.
                    boolean isDuplicate = DuplicateCreativeChecker.isDuplicateFullScreenAd(slot.getSlotId(), ad);
                    if (request.isBuff && isDuplicate) {
                        BLogger.d("UAD_SPLASH_LOG",
                                logPrefix
                                + "\u8bf7\u6c42TT\u5168\u5c4f\u5f00\u5c4f\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58");
                        AdEventReporter.reportAdFillSame(info);
                        if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007,
                                "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58")) {
                            request.waterfallCallback.loadNextAd("tt");
                        }
                        return;
                    }
                    // The holder is built from info and "tt", and the splash ad goes into
                    // ttSplashAd. Win and loss notifications check that field after the express
                    // and full-screen fields.
                    AdHolder holder = new AdHolder(info, "tt");
                    holder.ttSplashAd = ad;
                    AdEventReporter.reportAdFill(info);
                    // Load latency reaches only the fill report, and the show is reported at load
                    // for direct requests.
                    info.timestamp = 0L;
                    if (!request.isBuff) {
                        AdEventReporter.reportShow(info);
                    }
                    StringBuilder builder;
                    String message;
                    // Bidding slots ("2") get a different success log text; both carry the cpm and
                    // unit id.
                    if ("2".equals(info.floorPrice)) {
                        builder = new StringBuilder().append(logPrefix);
                        message = "\u8bf7\u6c42TT bidding\u5f00\u5c4f\u5e7f\u544a\u6210\u529f cpm=";
                    } else {
                        builder = new StringBuilder().append(logPrefix);
                        message = "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u6210\u529f cpm=";
                    }
                    BLogger.d("UAD_SPLASH_LOG",
                            builder.append(message).append(holder.getAdInfo().cpm).append(" unitId=")
                            .append(holder.getAdInfo().unitId).toString());
                    // A preload with a waterfall hands the holder to onLoaded. Anything else goes
                    // to fullScreenListener.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(holder);
                        return;
                    }
                    if (request.fullScreenListener != null) {
                        request.fullScreenListener.onLoad(holder);
                    }
                }
            }, (int) splashTimeout);
            return;
        }
        // With no fullScreenListener this fallback does nothing. Otherwise an uninitialised SDK
        // with an unfinished waterfall moves on to the next network.
        if (request.fullScreenListener != null) {
            // Not initialized yet: hand over to the next network in the waterfall when possible.
            if (!initialized && request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                request.waterfallCallback.loadNextAd("tt");
                BLogger.e("UAD_SPLASH_LOG",
                        "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u672a\u521d\u59cb\u5316,\u8fdb\u884c\u8865\u4f59", true);
                return;
            }
            // Reached when the slot is null, or when there is no usable waterfall. It reports
            // 60001 if initialized and 60006 if not.
            request.fullScreenListener.onError(60006, "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u9519\u8bef");
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "tt", initialized ? 60001 : 60006,
                    "");
            BLogger.e("UAD_SPLASH_LOG", "\u8bf7\u6c42TT\u5f00\u5c4f\u5e7f\u544a\u9519\u8bef60006", true);
        }
    }

    private static void loadExpressDrawFeed(UnionAdSlot slot, WaterfallCallback callback,
            UnionDrawVideoAd.UnionDrawVideoAdListener listener, String origin, boolean isBuff) {
        // Defaults to the full screen size in dp. Non-zero slot sizes replace either side after
        // truncation to int, so 411.4 becomes 411.0.
        float width = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        int screenHeightInPx = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
        float height = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenHeightInPx);
        if (slot.getExpressViewWidth() != 0.0F) {
            width = (int) slot.getExpressViewWidth();
        }
        if (slot.getExpressViewHeight() != 0.0F) {
            height = (int) slot.getExpressViewHeight();
        }
        BLogger.d("UAD_LOG", "tt draw width:" + width + " height:" + height);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                .setAdLoadType(isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(width, height).setAdCount(slot.getAdCount()).build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public final void onError(int code, String message) {
                // Failures go to an unfinished waterfall or else to the listener, and only
                // non-preloads report the slot error.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(code, message);
                }
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                }
                BLogger.e("UAD_LOG",
                        "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u6a21\u7248\u5e7f\u544a\u5931\u8d25 " + code + " : " + message);
            }

            @Override
            public final void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && !list.isEmpty()) {
                    List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Each express draw ad uses kind 3. cpm always comes from the slot config,
                        // without any bidding-price lookup.
                        UnifiedAdInfo info = UnifiedAdInfo.fromTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 3,
                                list.get(i));
                        info.origin = origin;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        // position takes the slot's screen type. ratio and scale are written twice
                        // with the same values.
                        info.position = slot.getScreenType();
                        info.priority = slot.getTemplate();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        info.cpm = slot.getCpm();
                        info.floorPrice = slot.getWf_switch();
                        info.wfSort = slot.getWf_sort();
                        info.validTime = slot.getValid_time();
                        // Load latency is set for the fill report and zeroed right after.
                        info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                        UnionDrawVideoAd drawAd = new UnionDrawVideoAdImpl(list.get(i), info, slot);
                        drawAds.add(drawAd);
                        drawAd.setAdInfo(info);
                        AdEventReporter.reportAdFill(info);
                        info.timestamp = 0L;
                        BLogger.d("UAD_LOG",
                                "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u6a21\u7248\u5e7f\u544a\u6210\u529f " + drawAd.toString());
                    }
                    if (listener != null) {
                        listener.onLoad(drawAds);
                    }
                    return;
                }
                // An empty result goes to an unfinished waterfall or to the listener with -1. It
                // is reported as 60008 only for non-preloads.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("tt");
                } else if (listener != null) {
                    listener.onError(-1,
                            "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                }
                if (!isBuff) {
                    AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                }
                BLogger.e("UAD_LOG",
                        "\u8bf7\u6c42TT\u89c6\u9891\u6d41\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
            }
        });
    }

    public static void requestFullScreenVideo(UnionAdSlot slot, AdLoadRequest request) {
        // A null request returns without reporting anything.
        if (request == null) {
            return;
        }
        if (slot != null && initialized) {
            // Full-screen video requests are forced to one ad. They use a fixed 1080x1920 image
            // and express size, and orientation 0 maps to 2, anything else to 1.
            slot.setAdCount(1);
            BLogger.d("UAD_LOG",
                    "\u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a unitId = " + slot.getUnitId() + " isBuff:"
                    + request.isBuff);
            AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                    .setAdLoadType(request.isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                    .setAdCount(slot.getAdCount())
                    .setImageAcceptedSize(1080, 1920).setExpressViewAcceptedSize(1080.0F, 1920.0F)
                    .setOrientation(slot.getOrientation() == 0 ? 2 : 1).build();
            // Records the outgoing request together with its preload flag before the SDK call.
            AdEventReporter.cacheSlot(slot, "tt", request.isBuff);
            TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                    .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public final void onError(int code, String message) {
                    // A drop is reported for every failure, and the slot error only for
                    // non-preloads.
                    AdEventReporter.reportAdDrop(slot, "tt", code, message);
                    if (request.isBuff) {
                        new StringBuilder().append(code).append(":").append(message);
                    } else {
                        AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
                    }
                    BLogger.e("UAD_LOG",
                            slot.getUnitId() + " \u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a\u5931\u8d25 " + code
                            + " : " + message + " isBuff:" + request.isBuff);
                    // A waterfall callback takes the error whenever it exists and continues only
                    // when isCallError returns false. The listener is used only without a
                    // waterfall.
                    if (request.waterfallCallback != null) {
                        if (!request.waterfallCallback.isCallError(code, message)) {
                            request.waterfallCallback.loadNextAd("tt");
                        }
                    } else if (request.fullScreenListener != null) {
                        request.fullScreenListener.onError(code, message);
                    }
                }

                @Override
                public final void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    BLogger.d("UAD_LOG", "\u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a  isBuff:" + request.isBuff);
                    // A null ad is reported as 60008 only for non-preloads. Routing then follows
                    // in the next block.
                    if (request.isBuff) {
                        slot.getSlotId();
                    } else if (ad == null) {
                        AdEventReporter.reportAdError(slot.getSlotId(), "tt", 60008, "");
                    }
                    // A null ad moves an unfinished waterfall forward and returns. Otherwise the
                    // listener gets -1 with the preload flag in the message.
                    if (ad == null) {
                        if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                            request.waterfallCallback.loadNextAd("tt");
                            return;
                        }
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(-1,
                                    "\u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e isBuff:"
                                    + request.isBuff);
                        }
                        return;
                    }
                    // The info uses kind 3, and the bidding price rule for "2" slots follows.
                    UnifiedAdInfo info = UnifiedAdInfo.fromTtFullScreenVideo(slot.getSlotId(), slot.getUnitId(), 3, ad);
                    info.origin = request.origin;
                    info.appInfo = slot.getAppInfo();
                    info.webInfo = slot.getWebInfo();
                    try {
                        String cpm;
                        if ("2".equals(slot.getWf_switch())) {
                            info.ecpm = (Integer) ad.getMediaExtraInfo().get("price");
                            cpm = String.format("%.2f",
                                    Float.valueOf(((Integer) ad.getMediaExtraInfo().get("price")).intValue() / 100.0F))
                                    .replace(",", ".");
                        } else {
                            cpm = slot.getCpm();
                        }
                        info.cpm = cpm;
                    } catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    info.validTime = slot.getValid_time();
                    info.floorPrice = slot.getWf_switch();
                    info.wfSort = slot.getWf_sort();
                    info.secondaryPrice = "1";
                    info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    info.repeatCount = slot.getReq_count();
                    info.showCount = slot.getRty_cn();
                    info.hasVideo = slot.isIs_force();
                    info.sessionKey = slot.getAd_online_staus();
                    // A preloaded duplicate creative is reported as a same-fill and not wrapped.
                    // The waterfall may then move to the next network.
                    boolean isDuplicate = DuplicateCreativeChecker.isDuplicateFullScreenAd(slot.getSlotId(), ad);
                    if (request.isBuff && isDuplicate) {
                        BLogger.d("UAD_LOG",
                                "\u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58");
                        AdEventReporter.reportAdFillSame(info);
                        if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007,
                                "\u8bf7\u6c42TT\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58")) {
                            request.waterfallCallback.loadNextAd("tt");
                        }
                        return;
                    }
                    // AdHolder wraps the SDK full-screen ad, which full-screen win and loss
                    // notifications reach through the holder.
                    AdHolder holder = new AdHolder(ad, info);
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0L;
                    if (!request.isBuff) {
                        AdEventReporter.reportShow(info);
                    }
                    BLogger.d("UAD_LOG", "\u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a\u6210\u529f");
                    // A preload with a waterfall hands the holder to onLoaded. A direct request
                    // goes to fullScreenListener.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(holder);
                        return;
                    }
                    if (request.fullScreenListener != null) {
                        request.fullScreenListener.onLoad(holder);
                    }
                }

                @Override
                public final void onFullScreenVideoCached() {
                }

                @Override
                public final void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }
            });
            return;
        }
        // The fallback for a null slot or an uninitialised SDK. The listener gets 60006, and only
        // non-preloads are reported, with 60001 or 60006 depending on the flag.
        if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(60006, "\u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a\u9519\u8bef");
        }
        if (request.isBuff) {
            if (slot != null) {
                slot.getSlotId();
            }
        } else {
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
        }
        BLogger.e("UAD_LOG",
                (slot == null ? null : slot.getUnitId())
                + " \u8bf7\u6c42TT\u5168\u5c4f\u89c6\u9891\u5e7f\u544a\u9519\u8bef60006 isBuff:"
                + request.isBuff, true);
    }
}
