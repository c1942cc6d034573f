/*
 * Connects the com.heytap.msp.mobad ad SDK to the union ad pipeline for rewarded video. initSdk
 * must reach one of its listener callbacks before loadRewardVideo can do anything other than hand
 * off: until then a request passes to the waterfall's next network or fails with 60006. A
 * successful load wraps the SDK's RewardVideoAd in a RewardVideoAdWrapper holding a UnifiedAdInfo
 * built from the slot. It delivers the wrapper to the waterfall or the reward listener, then
 * forwards playback events to the wrapper's interaction listener and to AdEventReporter. After
 * bidding, sendWinNotification and sendLossNotification pass the SDK ad a ranking price in
 * hundredths of a cpm unit.
 */
package com.lannevel.union.sdk.adxloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.bidding.AdFetchDispatcher;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.BiddingReportHelper;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.WeakHashMap;

public final class OppoAdManager {
    /**
     * Set by both init callbacks, success and failure alike. initSdk, loadRewardVideo and exitSdk
     * all check it.
     */
    private static boolean initialized = false;
    /**
     * Shared by every loaded ad; close handlers measure exposure from the most recent play start,
     * whichever ad started it.
     */
    private static long lastPlayStartTime;

    /**
     * Tells the losing SDK ad which bidder won and at what price, scaled by 100 (a winner cpm of
     * "3.5" is sent as 350). A price from BiddingReportHelper, when it has a source, replaces the
     * winner-derived price. Exceptions are reported as a third-bidding error and never thrown.
     */
    public static void sendLossNotification(long slotId, Object winner, Object loser) {
        try {
            // Nothing happens unless at least one side is a UnionRewardVideoAd.
            if (winner instanceof UnionRewardVideoAd || loser instanceof UnionRewardVideoAd) {
                if (winner == null || ((UnionRewardVideoAd) winner).getAdInfo() == null) {
                    // A winner without ad info, or a missing loser, ends the call without any
                    // notification.
                    if (winner != null || loser == null) {
                        return;
                    } else {
                        // With a null winner the slot's average cpm is sent against bidder
                        // "other"; for example, 2.4 becomes 240, since the division by 1 leaves
                        // the value unchanged.
                        double lowestCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        BLogger.d("UAD_BIDDING_LOG", "oppo sendLossNotification avgCpm=" + lowestCpm + " win_bidder=onLine", true);
                        ((RewardVideoAdWrapper) loser).opRewardVideoAd.notifyRankLoss(1, "other", (int) (lowestCpm / 1 * 100));
                        AdEventReporter.reportCompareCpm("op", slotId, null, loser, "third_bidding_loss");
                        return;
                    }
                }

                // Lowest cpm for the winner's slot, used when the winner's cpm is the placeholder
                // "1"; a lowest value of 2 makes the price "2", which is sent as 200.
                int minCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winner).getAdInfo().slotId);

                // cpm为"1"时以最低价代替
                String cpm = "1".equals(((UnionRewardVideoAd) winner).getAdInfo().cpm) ? String.valueOf(minCpm)
                        : ((UnionRewardVideoAd) winner).getAdInfo().cpm;
                // A null or non-numeric cpm throws here and ends in the catch, so no notification
                // is sent.
                double reportCpm = Double.parseDouble(cpm) * 100;

                // Bidder code sent to the SDK: source "gdt" becomes "ylh", "ks" becomes "kuai",
                // and any other source becomes "other".
                String bidder = "other";
                if ("gdt".equals(((UnionRewardVideoAd) winner).getAdInfo().source)) {
                    bidder = "ylh";
                } else if ("ks".equals(((UnionRewardVideoAd) winner).getAdInfo().source)) {
                    bidder = "kuai";
                }
                BLogger.d("UAD_BIDDING_LOG", "oppo sendLossNotification reportPrice=" + reportCpm + " win_bidder=" + bidder, true);

                BiddingReportData reportData = BiddingReportHelper.buildLossReportData("op", (UnionRewardVideoAd) winner, (UnionRewardVideoAd) loser);
                // An empty source means no override. Otherwise the helper's price and source win,
                // and the price is also stored on the loser's ad info as lossPrice (350 is stored
                // as "3.5") with the source in bidPrice.
                if (!TextUtils.isEmpty(reportData.getSource())) {
                    reportCpm = reportData.getReportCpm() * 100;

                    if ("gdt".equals(reportData.getSource())) {
                        bidder = "ylh";
                    } else if ("ks".equals(reportData.getSource())) {
                        bidder = "kuai";
                    }

                    ((UnionRewardVideoAd) loser).getAdInfo().lossPrice = (reportCpm / 100) + "";
                    ((UnionRewardVideoAd) loser).getAdInfo().bidPrice = reportData.getSource();

                    BLogger.e("UAD_BIDDING_LOG", "oppo sendLossNotification reportPrice2=" + reportCpm + " win_bidder2=" + bidder, true);
                }

                ((RewardVideoAdWrapper) loser).opRewardVideoAd.notifyRankLoss(1, bidder, (int) reportCpm);
                // The winner's ad info goes into the report so that both prices can be compared.
                AdEventReporter.reportCompareCpm("op", slotId, ((UnionRewardVideoAd) winner).getAdInfo(), (UnionRewardVideoAd) loser, "third_bidding_loss");
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_LOG", "oppo sendLossNotification error=" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("op", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * Exits the SDK through the current non-ad activity, only after init has finished and such an
     * activity exists; any exception is swallowed.
     */
    public static void exitSdk() {
        try {
            if (initialized && UnionActivityUtils.getInstance().getCurrentNotAdActivity() != null) {
                MobAdManager.getInstance().exit(UnionActivityUtils.getInstance().getCurrentNotAdActivity());
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Tells the winning SDK ad the second price, scaled by 100. If the runner-up is a
     * UnionRewardVideoAd, its cpm is used, with the placeholder "1" replaced by the slot's lowest
     * cpm, unless BiddingReportHelper supplies a source; in that case the helper's price is used
     * and is recorded on the runner-up. Without such a runner-up, the slot's average cpm is used.
     * Errors are reported, never thrown.
     */
    public static void sendWinNotification(long slotId, Object winner, Object secondary) {
        try {
            if (winner instanceof UnionRewardVideoAd && winner != null
                    && ((UnionRewardVideoAd) winner).getAdInfo() != null) {
                BLogger.d("UAD_BIDDING_LOG", "oppo sendWinNotification ecpm=" + ((UnionRewardVideoAd) winner).getAdInfo().ecpm, true);
                double reportCpm = 0;
                if (secondary != null && secondary instanceof UnionRewardVideoAd) {

                    int minCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) secondary).getAdInfo().slotId);

                    // cpm为"1"时以最低价代替
                    String cpm = "1".equals(((UnionRewardVideoAd) secondary).getAdInfo().cpm) ? String.valueOf(minCpm)
                            : ((UnionRewardVideoAd) secondary).getAdInfo().cpm;
                    // A runner-up cpm of "4.2" gives 420.
                    reportCpm = Double.parseDouble(cpm) * 100;


                    BiddingReportData reportData = BiddingReportHelper.buildWinReportData("op", ((UnionRewardVideoAd) winner), ((UnionRewardVideoAd) secondary));
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        // The helper's price replaces the one above and is written back as
                        // lossPrice; 420 is stored as "4.2".
                        reportCpm = reportData.getReportCpm() * 100;
                        ((UnionRewardVideoAd) secondary).getAdInfo().lossPrice = (reportCpm / 100) + "";
                        ((UnionRewardVideoAd) secondary).getAdInfo().bidPrice = reportData.getSource();
                    }
                } else {
                    double lowestCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    // With no runner-up, an average of 1.75 is sent as 175.
                    reportCpm = lowestCpm * 100;
                }
                BLogger.d("UAD_BIDDING_LOG", "oppo 竞价成功，第二高 reportPrice=" + reportCpm, true);
                BLogger.d("UAD_BIDDING_LOG", "oppo sendWinNotification setPrice=" + ((UnionRewardVideoAd) winner).getAdInfo().ecpm, true);

                ((RewardVideoAdWrapper) winner).opRewardVideoAd.notifyRankWin((int) reportCpm);
                // The secondary object is passed on as received, even when it is null or not a
                // UnionRewardVideoAd.
                AdEventReporter.reportCompareCpm("op", slotId, ((UnionRewardVideoAd) winner).getAdInfo(), secondary, "third_bidding_win");

            }
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("op", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Ignores an empty app id and any call after a callback has set initialized. When isForbidPerm
     * is true, advance model 2 is requested. A synchronous exception is only logged and leaves
     * initialized false, so a later call can try again.
     */
    public static void initSdk(Context context, String sdkAppId, boolean isDebug) {
        if (TextUtils.isEmpty(sdkAppId) || initialized) {
            return;
        }
        try {
            boolean isHead = AdTool.getAdTool().getAdxManager().isForbidPerm();

            InitParams.Builder builder = new InitParams.Builder().setDebug(isDebug);
            if (isHead) {
                // 权限精简
                builder.setAdvanceModel(2);
            }
            InitParams params = builder.build();
            // The result arrives through this listener, so loads issued before a callback still
            // see initialized false and hand off.
            MobAdManager.getInstance().init(context, sdkAppId, params, new IInitListener() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AdEventReporter.reportAdInit("op",1,"");
                    BLogger.d("UAD_LOG", "Oppo SDK初始化成功", true);
                }

                @Override
                public void onFailed(String msg) {
                    // Failure also sets initialized, which blocks further init attempts and lets
                    // loadRewardVideo proceed; the reported status is 0.
                    initialized = true;
                    AdEventReporter.reportAdInit("op",0,msg);
                    BLogger.d("UAD_LOG", "Oppo SDK初始化失败：" + msg, true);
                }
            });
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "Oppo SDK初始化失败", true);
            e.printStackTrace();
        }
    }

    public static void showRewardVideo(RewardVideoAd rewardVideoAd) {
        // A null ad is ignored.
        if (rewardVideoAd != null) {
            rewardVideoAd.showAd();
        }
    }

    /**
     * Loads one rewarded video for the slot. The result goes to the waterfall callback for buffer
     * requests, or to the reward listener otherwise. A null request is ignored.
     */
    public static void loadRewardVideo(UnionAdSlot slot, AdLoadRequest request) {
        if (request == null) {
            return;
        }
        if (slot == null || !initialized) {
            // When not ready, an unfinished waterfall moves on to the next network; otherwise the
            // reward listener gets 60006.
            if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                request.waterfallCallback.loadNextAd("op");
            } else if (request.rewardListener != null) {
                request.rewardListener.onError(60006, "请求Oppo激励视频广告错误");
            }

            // Only non-buffer requests report an error: 60001 when initialized, meaning the slot
            // was null, and 60006 when not initialized.
            if (request.isBuff) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "op",
                        initialized ? 60001 : 60006, "");
            }

            BLogger.e("UAD_LOG", "请求Oppo激励视频广告错误60006", true);
            return;
        }

        // Each request asks for exactly one ad.
        slot.setAdCount(1);

        BLogger.d("UAD_LOG", "请求Oppo激励视频广告 unitId=" + slot.getUnitId(), !request.isBuff);

        if (request.isBuff) {
            // A buffer request whose unit already has a cached ad loads nothing and tells the
            // waterfall to wait at its barrier instead.
            if (BiddingCacheManager.hasAdPositionCache(slot.getUnitId())) {
                if (request.waterfallCallback != null) {
                    request.waterfallCallback.onWaitBarrier();
                }
                return;
            }
        }

        AdEventReporter.cacheSlot(slot, "op", request.isBuff);

        RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper("op");

        // Each load gets its own listener; clicked limits download-start reporting and install
        // tracking to the first click.
        IRewardVideoAdListener listener = new IRewardVideoAdListener() {

            private boolean clicked;

            @Override
            public void onAdSuccess() {
                // The SDK ad is already stored on the wrapper when this runs, because it is
                // assigned before loadAd is called.
                UnifiedAdInfo adInfo = UnifiedAdInfo.fromOppoRewardVideo(slot.getSlotId(),
                        slot.getUnitId(), rewardVideoAdWrapper.opRewardVideoAd);

                adInfo.source = "op";
                adInfo.origin = request.origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                try {
                    String cpm;
                    // When wf_switch is "2", the SDK ecpm sets the price: 1234 becomes "12.34",
                    // and the replace turns a locale's "12,34" into "12.34". Otherwise the slot's
                    // configured cpm is used. A failure here only logs and leaves cpm unset.
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = rewardVideoAdWrapper.opRewardVideoAd.getECPM();
                        cpm = String.format("%.2f", rewardVideoAdWrapper.opRewardVideoAd.getECPM() / 100f);

                        cpm = cpm.replace(",", ".");
                    } else {
                        cpm = slot.getCpm();
                    }

                    adInfo.cpm = cpm;
                } catch (Exception e) {
                    Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                }


                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();

                // Fill latency is sent with the fill report and then reset to 0 before the show
                // report and later events.
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.repeatCount = slot.getReq_count();
                adInfo.showCount = slot.getRty_cn();

                adInfo.hasVideo = slot.isIs_force();

                rewardVideoAdWrapper.setAdInfo(adInfo);
                AdEventReporter.reportAdFill(adInfo);

                adInfo.timestamp = 0;
                if (!request.isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                BLogger.d("UAD_LOG", "请求oppo激励视频广告成功", !request.isBuff);

                // Buffer requests with a waterfall get onLoaded; anything else goes to the reward
                // listener if one is present.
                if (request.waterfallCallback != null && request.isBuff) {
                    request.waterfallCallback.onLoaded(rewardVideoAdWrapper);
                } else if (request.rewardListener != null) {
                    request.rewardListener.onLoad(rewardVideoAdWrapper);
                }
            }

            @Override
            public void onAdFailed(int errorCode, String reason) {

            }

            @Override
            public void onAdFailed(String arg) {
                // 广告失败回调
                BLogger.e("UAD_LOG", "请求Oppo激励视频广告失败 " + arg, !request.isBuff);

                // Only non-buffer failures are reported, with code 60007.
                if (!request.isBuff) {
                    AdEventReporter.reportSlotError(slot,
                            "op", 60007, arg);
                }
                if (request.waterfallCallback != null) {
                    // The waterfall tries the next network unless isCallError(60007, arg) returns
                    // true; without a waterfall, the reward listener gets 60007.
                    if (!request.waterfallCallback.isCallError(60007, arg)) {
                        request.waterfallCallback.loadNextAd("op");
                    }
                } else {
                    if (request.rewardListener != null) {
                        request.rewardListener.onError(60007, arg);
                    }
                }
            }

            @Override
            public void onAdClick(long arg) {
                // 广告点击回调
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }

                AdEventReporter.reportClick(rewardVideoAdWrapper.getAdInfo());

                // Only app ads, and only on the first click, start download reporting and register
                // the package for install tracking.
                if (rewardVideoAdWrapper.getAdInfo() != null
                        && rewardVideoAdWrapper.getAdInfo().isApp && !clicked) {
                    AdEventReporter.reportDownloadStart(rewardVideoAdWrapper.getAdInfo());

                    OppoAdManager.addInstallListener(rewardVideoAdWrapper.getAdInfo().packageName, rewardVideoAdWrapper.getAdInfo());
                    clicked = true;
                }
            }

            @Override
            public void onVideoPlayError(String arg) {
                // 视频素材播放失败
                AdEventReporter.reportAdError(slot.getSlotId(), "op", 60009, arg);
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onVideoError();
                }
            }

            // Records the start time used for exposure duration, then reports the impression.
            @Override
            public void onVideoPlayStart() {
                // 视频播放开始回调
                lastPlayStartTime = System.currentTimeMillis();
                AdEventReporter.reportImpress(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onVideoPlayComplete() {
                // 视频播放完成回调
                AdEventReporter.reportAdComplete(rewardVideoAdWrapper.getAdInfo());

                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onVideoComplete();
                }
            }

            // Close and landing-page close run the same steps: offer the again dialog, report
            // close and exposure time since lastPlayStartTime, then preload more video ads.
            // Exceptions are swallowed so that a reporting error stays inside this callback.
            @Override
            public void onVideoPlayClose(long arg) {
                // 视频播放关闭回调
                try {
                    FeedDialogUtils.showAgainDialog(rewardVideoAdWrapper.getAdInteractionListener(), rewardVideoAdWrapper.getAdInfo());

                    AdEventReporter.reportClose(rewardVideoAdWrapper.getAdInfo());
                    AdEventReporter.reportExposure(rewardVideoAdWrapper.getAdInfo(), System.currentTimeMillis() - lastPlayStartTime);
                    BLogger.d("UAD_LOG", "preLoadWfVideoAd slotId=" + slot.getSlotId());
                    AdFetchDispatcher.preloadVideoAds(rewardVideoAdWrapper.getAdInfo());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onLandingPageOpen() {
                // 广告详情页展示回调
            }

            @Override
            public void onLandingPageClose() {
                // 广告详情页关闭回调
                try {
                    FeedDialogUtils.showAgainDialog(rewardVideoAdWrapper.getAdInteractionListener(), rewardVideoAdWrapper.getAdInfo());

                    AdEventReporter.reportClose(rewardVideoAdWrapper.getAdInfo());
                    AdEventReporter.reportExposure(rewardVideoAdWrapper.getAdInfo(), System.currentTimeMillis() - lastPlayStartTime);

                    BLogger.d("UAD_LOG", "preLoadWfVideoAd slotId=" + slot.getSlotId());
                    AdFetchDispatcher.preloadVideoAds(rewardVideoAdWrapper.getAdInfo());
                } catch (Exception ignored) {
                }
            }

            // Forwards a verified reward, passing 2 when UnionAdLoader.feedDialogLocked is set and
            // 1 otherwise, along with 3000 and an empty string.
            @Override
            public void onReward(Object... objects) {
                // 视频奖品发放回调
                AdEventReporter.reportReward(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onRewardVerify(true,
                            UnionAdLoader.feedDialogLocked ? 2 : 1, 3000, "");
                }
            }
        };

        // The SDK ad is created with the current non-ad activity and the listener above. It is
        // stored on the wrapper before loading so that the callbacks can read it.
        rewardVideoAdWrapper.opRewardVideoAd = new RewardVideoAd(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(),
                listener);

        rewardVideoAdWrapper.opRewardVideoAd.loadAd(new RewardVideoAdParams.Builder()
                .setFetchTimeout(2000) // fetchTimeout参数指定广告拉取超时时长
                .build());
    }

    /**
     * Maps a package name to its ad info for install tracking. It is created on first use, a later
     * entry for the same package replaces the earlier one, and weak keys let entries disappear
     * once their package-name string is no longer referenced.
     */
    private static WeakHashMap<String, UnifiedAdInfo> installListeners;

    public static void addInstallListener(String packageName, UnifiedAdInfo adInfo) {
        // Empty package names and null ad info are ignored; the map is not synchronized.
        if (TextUtils.isEmpty(packageName) || adInfo == null) {
            return;
        }
        if (installListeners == null) {
            installListeners = new WeakHashMap<>();
        }
        BLogger.d("UAD_LOG", "添加进OPPO安装监听队列 " + packageName);
        installListeners.put(packageName, adInfo);
    }
}
