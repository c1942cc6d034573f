/*
 * Connects the union ad layer to the Sigmob SDK. It initialises the SDK, loads interstitial,
 * splash, full-screen splash and reward video ads, and sends bidding win and loss prices back to
 * Sigmob. Each loader wraps a Sigmob ad object in a holder (AdHolder, BiddingSplashHolder or
 * RewardVideoAdWrapper) and stores the ad in the holder before calling loadAd. On load success the
 * loader builds a UnifiedAdInfo from the slot, attaches it to the holder and passes the holder to
 * a waterfall callback or to the caller's listener. The static initialized flag is set only by the
 * SDK's init-success callback, and the interstitial and reward loaders refuse to request an ad
 * until it is true. The win and loss methods receive the competing ads as Object and choose a
 * branch by runtime type. They convert cpm strings to hundredths (×100) for the SDK maps and send
 * the bidding result to AdEventReporter.
 */
package com.lannevel.union.sdk.adxloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.utils.PackageUtil;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdHolder;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.BiddingSplashHolder;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.bidding.AdFetchDispatcher;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.BiddingReportHelper;
import com.lannevel.union.sdk.bidding.DuplicateCreativeChecker;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;
import com.sigmob.windad.OnInitializationListener;
import com.sigmob.windad.OnStartListener;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindCustomController;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAd;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAdListener;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAdRequest;
import com.sigmob.windad.rewardVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardVideo.WindRewardInfo;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;
import com.sigmob.windad.rewardVideo.WindRewardVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sigmob 适配器桥接类
 */
public final class SigmobAdBridge {
    /**
     * Becomes true only inside onInitializationSuccess and is never reset in this class. initSdk
     * uses it to skip repeated setup, and loadFullScreenInterstitial and loadRewardVideoAd fail
     * fast with 60006 while it is false.
     */
    static boolean initialized = false;

    /**
     * Tells the losing Sigmob ad who won and at what price. j is the slot id used for the
     * average-cpm lookup and for reporting. obj is the winning ad and may be null; obj2 is the
     * Sigmob ad that lost, cast to the holder type its loader produced. Prices go to the SDK as
     * cpm × 100, so a winner cpm of "3.5" is sent as 350.0. Any exception, such as a non-numeric
     * cpm string or a failed cast, lands in the catch and is reported as a third-party bidding
     * error instead of propagating.
     */
    public static void sendLossNotification(long j, Object obj, Object obj2) {
        try {
            // 竞胜方的渠道编号，默认按 Sigmob 自身处理
            String adnId = "1";
            // The reward branch runs when either argument is a reward ad. Otherwise the
            // full-screen check comes first and the splash check second, so a pair matching
            // neither type sends nothing.
            if (!(obj instanceof UnionRewardVideoAd) && !(obj2 instanceof UnionRewardVideoAd)) {
                UnifiedAdInfo unifiedAdInfo = null;
                if (obj instanceof UnionFullScreenVideoAd || obj2 instanceof UnionFullScreenVideoAd) {
                    // The price starts at the highest cached cpm across all slots and is replaced
                    // only when the winner's own cpm is higher. Example: max cached 2.0 gives 200;
                    // winner cpm "3.5" gives 350, which replaces it; winner cpm "1.5" gives 150,
                    // which leaves 200.
                    double d3 = BiddingCacheManager.getMaxCpmAllSlots() * 100.0d;
                    // With no winner, or a winner without ad info, adnId is set to the empty
                    // string further down instead of keeping the default.
                    if (obj != null && ((UnionFullScreenVideoAd) obj).getAdInfo() != null) {
                        unifiedAdInfo = ((UnionFullScreenVideoAd) obj).getAdInfo();
                        if (d3 < Double.parseDouble(unifiedAdInfo.cpm) * 100.0d) {
                            d3 = Double.parseDouble(unifiedAdInfo.cpm) * 100.0d;
                            BLogger.d("UAD_FULL_LOG", "Sigmob full sendLossNotification reportPrice:" + d3);
                        }
                        // Maps the winner's source to the ADN_ID string. "smb" keeps "1", "tt"
                        // gives "2", "ks" gives "4", "ssp" gives "5", and any other source gives
                        // "10001".
                        if (!"smb".equals(((UnionFullScreenVideoAd) obj).getAdInfo().source)) {
                            if ("tt".equals(((UnionFullScreenVideoAd) obj).getAdInfo().source)) {
                                adnId = "2";
                            } else if ("ks".equals(((UnionFullScreenVideoAd) obj).getAdInfo().source)) {
                                adnId = "4";
                            } else if ("ssp".equals(((UnionFullScreenVideoAd) obj).getAdInfo().source)) {
                                adnId = "5";
                            } else {
                                adnId = "10001";
                            }
                        }
                    } else {
                        adnId = "";
                    }
                    // Applies when the cached maximum is zero or negative and no winner price
                    // raised it. The slot's average cpm is used instead, also scaled ×100.
                    if (d3 <= 0.0d) {
                        d3 = AdTool.getAdTool().getAdxManager().getAvgCpm(j) * 100.0d;
                        BLogger.d("UAD_FULL_LOG", "Sigmob full sendLossNotification reportPrice2:" + d3);
                    }
                    // These keys form the map that Sigmob's loss notification reads. The loss
                    // reason here is always the low-price code.
                    Map<String, Object> hashMap2 = new HashMap<>();
                    hashMap2.put("AUCTION_PRICE", Double.valueOf(d3));
                    hashMap2.put("LOSS_REASON", Integer.valueOf(WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode()));
                    hashMap2.put("ADN_ID", adnId);
                    // obj2 must be an AdHolder. A full-screen holder carries either an
                    // interstitial or a full-screen splash, and the interstitial is checked first.
                    if (((AdHolder) obj2).newInterstitialAd != null) {
                        ((AdHolder) obj2).newInterstitialAd.sendLossNotificationWithInfo(hashMap2);
                    } else if (((AdHolder) obj2).windSplashAd != null) {
                        ((AdHolder) obj2).windSplashAd.sendLossNotificationWithInfo(hashMap2);
                    }
                    if (unifiedAdInfo == null) {
                        unifiedAdInfo = new UnifiedAdInfo();
                        unifiedAdInfo.cpm = "" + (d3 / 100.0d);
                        BLogger.d("UAD_FULL_LOG", "Sigmob full sendLossNotification adInfo null");
                    }
                    AdEventReporter.reportCompareCpm("smb", j, unifiedAdInfo, obj2, "third_bidding_loss");
                    return;
                }
                // Mirrors the full-screen branch. The difference is that obj2 must be the
                // BiddingSplashHolder produced by loadSplashAd, whose splashAd field receives the
                // notice.
                if (obj instanceof UnionSplashAd || obj2 instanceof UnionSplashAd) {
                    double d2 = BiddingCacheManager.getMaxCpmAllSlots() * 100.0d;
                    if (obj != null && ((UnionSplashAd) obj).getAdInfo() != null) {
                        unifiedAdInfo = ((UnionSplashAd) obj).getAdInfo();
                        if (d2 < Double.parseDouble(unifiedAdInfo.cpm) * 100.0d) {
                            d2 = Double.parseDouble(unifiedAdInfo.cpm) * 100.0d;
                            BLogger.d("UAD_LOG", "Sigmob splash sendLossNotification reportPrice:" + d2);
                        }
                        if (!"smb".equals(((UnionSplashAd) obj).getAdInfo().source)) {
                            if ("tt".equals(((UnionSplashAd) obj).getAdInfo().source)) {
                                adnId = "2";
                            } else if ("ks".equals(((UnionSplashAd) obj).getAdInfo().source)) {
                                adnId = "4";
                            } else if ("ssp".equals(((UnionSplashAd) obj).getAdInfo().source)) {
                                adnId = "5";
                            } else {
                                adnId = "10001";
                            }
                        }
                    } else {
                        adnId = "";
                    }
                    if (d2 <= 0.0d) {
                        d2 = AdTool.getAdTool().getAdxManager().getAvgCpm(j) * 100.0d;
                        BLogger.d("UAD_LOG", "Sigmob splash sendLossNotification reportPrice2:" + d2);
                    }
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("AUCTION_PRICE", Double.valueOf(d2));
                    hashMap.put("LOSS_REASON", Integer.valueOf(WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode()));
                    hashMap.put("ADN_ID", adnId);
                    // If the holder's splash ad is null, no SDK notice is sent, but the cpm
                    // comparison is still reported below.
                    if (((BiddingSplashHolder) obj2).splashAd != null) {
                        ((BiddingSplashHolder) obj2).splashAd.sendLossNotificationWithInfo(hashMap);
                    }
                    if (unifiedAdInfo == null) {
                        unifiedAdInfo = new UnifiedAdInfo();
                        unifiedAdInfo.cpm = "" + (d2 / 100.0d);
                        BLogger.d("UAD_LOG", "Sigmob splash sendLossNotification adInfo null");
                    }
                    AdEventReporter.reportCompareCpm("smb", j, unifiedAdInfo, obj2, "third_bidding_loss");
                }
            } else {
                // The reward branch needs winner info before it prices anything. Without it,
                // control falls through to the winner-less case.
                if (obj != null && ((UnionRewardVideoAd) obj).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "Sigmob sendLossNotification ecpm:" + ((UnionRewardVideoAd) obj).getAdInfo().ecpm, true);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) obj).getAdInfo().slotId);
                    // A winner cpm of exactly "1" is replaced by the lowest cpm configured for the
                    // winner's slot before scaling. Example: lowestCpm 5 gives 500.0; a cpm of
                    // "2.4" is used as is and gives 240.0.
                    double d4 = Double.parseDouble("1".equals(((UnionRewardVideoAd) obj).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) obj).getAdInfo().cpm) * 100.0d;
                    // The helper may return a report source. When that source is non-empty, its
                    // report cpm overrides the price. The same value, in plain units, is written
                    // into the losing ad's lossPrice, and the source string into its bidPrice.
                    BiddingReportData reportData = BiddingReportHelper.buildLossReportData("smb", (UnionRewardVideoAd) obj, (UnionRewardVideoAd) obj2);
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        d4 = reportData.getReportCpm() * 100.0d;
                        ((UnionRewardVideoAd) obj2).getAdInfo().lossPrice = "" + (d4 / 100.0d);
                        ((UnionRewardVideoAd) obj2).getAdInfo().bidPrice = reportData.getSource();
                    }
                    Map<String, Object> hashMap3 = new HashMap<>();
                    hashMap3.put("AUCTION_PRICE", Double.valueOf(d4));
                    hashMap3.put("LOSS_REASON", Integer.valueOf(WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode()));
                    // Uses the same source-to-ADN_ID mapping as the other branches, written
                    // inline, with "smb" mapped explicitly to "1".
                    hashMap3.put("ADN_ID",
                            "smb".equals(((UnionRewardVideoAd) obj).getAdInfo().source) ? "1"
                            : "tt".equals(((UnionRewardVideoAd) obj).getAdInfo().source) ? "2"
                            : "ks".equals(((UnionRewardVideoAd) obj).getAdInfo().source) ? "4"
                            : "ssp".equals(((UnionRewardVideoAd) obj).getAdInfo().source) ? "5" : "10001");
                    // obj2 must be the RewardVideoAdWrapper built by loadRewardVideoAd; without
                    // its Sigmob ad, only the comparison report is sent.
                    if (((RewardVideoAdWrapper) obj2).windRewardVideoAd != null) {
                        ((RewardVideoAdWrapper) obj2).windRewardVideoAd.sendLossNotificationWithInfo(hashMap3);
                    }
                    AdEventReporter.reportCompareCpm("smb", j, ((UnionRewardVideoAd) obj).getAdInfo(), obj2, "third_bidding_loss");
                    return;
                }
                // This branch covers a losing Sigmob reward ad with no winner object. It sends the
                // slot's average cpm ×100 with the fixed ADN_ID "10001" and reports with null ad
                // info. When both arguments are null, nothing happens.
                if (obj == null && obj2 != null) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(j);
                    BLogger.d("UAD_BIDDING_LOG", "Sigmob sendLossNotification avgCpm:" + avgCpm, true);
                    Map<String, Object> hashMap4 = new HashMap<>();
                    hashMap4.put("AUCTION_PRICE", Double.valueOf(avgCpm * 100.0d));
                    hashMap4.put("LOSS_REASON", Integer.valueOf(WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode()));
                    hashMap4.put("ADN_ID", "10001");
                    if (((RewardVideoAdWrapper) obj2).windRewardVideoAd != null) {
                        ((RewardVideoAdWrapper) obj2).windRewardVideoAd.sendLossNotificationWithInfo(hashMap4);
                    }
                    AdEventReporter.reportCompareCpm("smb", j, null, obj2, "third_bidding_loss");
                }
            }
        } catch (Exception e2) {
            // Logs and reports any failure from the branches above, so bidding errors never reach
            // the caller.
            BLogger.e("UAD_BIDDING_LOG", "Sigmob sendLossNotification error:" + e2.getMessage());
            AdEventReporter.reportThirdBiddingError("smb", j, "third_bidding_loss", e2.getLocalizedMessage());
        }
    }

    /**
     * Loads a Sigmob new-interstitial ad for the full-screen flow. A null request returns without
     * any callback. A null slot or an uninitialised SDK fails immediately. Otherwise the loaded
     * AdHolder goes to the waterfall for buffer requests or to fullScreenListener otherwise.
     */
    public static void loadFullScreenInterstitial(final UnionAdSlot unionAdSlot, final AdLoadRequest adLoadRequest) {
        if (adLoadRequest == null) return;

        // The listener always gets 60006 here. The reported code is 60001 when the SDK is
        // initialised, so only the slot can be missing, and 60006 when initialisation has not
        // finished. Example: initialized true and slot null reports slot 0 with 60001.
        if (unionAdSlot == null || !initialized) {
            if (adLoadRequest.fullScreenListener != null) {
                adLoadRequest.fullScreenListener.onError(60006, "请求Sigmob全屏新插屏视频广告错误");
            }
            // Buffer (isBuff) requests skip the error report; only non-buffer requests reach
            // reportAdError.
            if (adLoadRequest.isBuff) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "smb", initialized ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "Sigmob请求全屏新插屏视频广告错误60006unitId:" + (unionAdSlot == null ? null : unionAdSlot.getUnitId()) + " isBuff:" + adLoadRequest.isBuff, true);
            return;
        }

        // Each request asks the slot for a single ad.
        unionAdSlot.setAdCount(1);
        BLogger.d("UAD_LOG", "Sigmob请求全屏新插屏视频广告unitId:" + unionAdSlot.getUnitId() + " isBuff:" + adLoadRequest.isBuff);
        AdEventReporter.cacheSlot(unionAdSlot, "smb", adLoadRequest.isBuff);

        // The holder is created before the Sigmob ad so the listener can refer to it. Its
        // newInterstitialAd field is filled before loadAd, which lets the success callback read
        // the ecpm from it.
        final AdHolder adHolder = new AdHolder(null, "smb");
        final WindNewInterstitialAd windNewInterstitialAd = new WindNewInterstitialAd(new WindNewInterstitialAdRequest(unionAdSlot.getUnitId(), null, null));

        windNewInterstitialAd.setWindNewInterstitialAdListener(new WindNewInterstitialAdListener() {
            // Set when the ad is shown; onInterstitialAdClosed subtracts it from the close time to
            // get the exposure duration.
            private long showTime = 0;
            // Makes the download-start report and install listener fire only on the first click of
            // an app ad.
            private boolean clicked;

            @Override
            public void onInterstitialAdPreLoadFail(String str) {
                BLogger.e("UAD_LOG", "Sigmob onInterstitialAdPreLoadFail:" + str);
            }

            @Override
            public void onInterstitialAdPreLoadSuccess(String str) {
                BLogger.d("UAD_LOG", "Sigmob onInterstitialAdPreLoadSuccess:" + str);
            }

            @Override
            public void onInterstitialAdLoadError(WindAdError windAdError, String str) {
                try {
                    if (adLoadRequest.isBuff) {
                        StringBuilder actual = new StringBuilder();
                        actual.append(windAdError.getErrorCode());
                        actual.append(":");
                        actual.append(windAdError.getMessage());
                    } else {
                        AdEventReporter.reportSlotError(unionAdSlot, "smb", 60007, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                    }
                    // A waterfall takes precedence over the listener. The next network is tried
                    // only when isCallError returns false. The listener hears the error only when
                    // no waterfall is attached.
                    if (adLoadRequest.waterfallCallback != null) {
                        if (!adLoadRequest.waterfallCallback.isCallError(windAdError.getErrorCode(), windAdError.getMessage())) {
                            adLoadRequest.waterfallCallback.loadNextAd("smb");
                        }
                    } else if (adLoadRequest.fullScreenListener != null) {
                        adLoadRequest.fullScreenListener.onError(windAdError.getErrorCode(), windAdError.getMessage());
                    }
                    BLogger.e("UAD_LOG", "Sigmob onInterstitialAdLoadError:" + str + " error:" + windAdError.getErrorCode() + ":" + windAdError.getMessage());
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialAdLoadSuccess(String str) {
                BLogger.d("UAD_LOG", "Sigmob onInterstitialAdLoadSuccess:" + str);
                UnifiedAdInfo unifiedAdInfo = new UnifiedAdInfo(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
                unifiedAdInfo.source = "smb";
                // Marks this fill with slot type 3, the same value the reward loader uses.
                unifiedAdInfo.slotType = 3;
                unifiedAdInfo.origin = adLoadRequest.origin;
                unifiedAdInfo.appInfo = unionAdSlot.getAppInfo();
                unifiedAdInfo.webInfo = unionAdSlot.getWebInfo();
                try {
                    // In bidding mode (wf_switch "2") the price comes from Sigmob's ecpm in
                    // hundredths. It is kept as an integer ecpm and formatted to plain units with
                    // two decimals, so "350" gives ecpm 350 and cpm "3.50". The comma replacement
                    // keeps a dot decimal under locales that format with a comma. A parse failure
                    // is only logged and leaves the fields unset.
                    if ("2".equals(unionAdSlot.getWf_switch())) {
                        unifiedAdInfo.ecpm = Integer.parseInt(adHolder.newInterstitialAd.getEcpm());
                        unifiedAdInfo.cpm = String.format("%.2f", Float.parseFloat(adHolder.newInterstitialAd.getEcpm()) / 100.0f).replace(",", ".");
                    } else {
                        unifiedAdInfo.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                    BLogger.e("UAD_LOG", "Sigmob全屏插屏cpm:" + e.getMessage());
                }
                unifiedAdInfo.validTime = unionAdSlot.getValid_time();
                unifiedAdInfo.floorPrice = unionAdSlot.getWf_switch();
                unifiedAdInfo.wfSort = unionAdSlot.getWf_sort();
                // Full-screen fills are tagged with secondaryPrice "1"; the splash loader does not
                // set this field.
                unifiedAdInfo.secondaryPrice = "1";
                unifiedAdInfo.sessionKey = unionAdSlot.getAd_online_staus();
                // Load latency measured from the slot's fetch start. It is zeroed right after the
                // fill report so later events built from the same info do not carry it.
                unifiedAdInfo.timestamp = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                unifiedAdInfo.repeatCount = unionAdSlot.getReq_count();
                unifiedAdInfo.showCount = unionAdSlot.getRty_cn();
                unifiedAdInfo.hasVideo = unionAdSlot.isIs_force();
                adHolder.setAdInfo(unifiedAdInfo);
                AdEventReporter.reportAdFill(unifiedAdInfo);
                unifiedAdInfo.timestamp = 0L;
                // Non-buffer loads also report a show as soon as the ad loads, before any real
                // display.
                if (!adLoadRequest.isBuff) {
                    AdEventReporter.reportShow(unifiedAdInfo);
                }
                BLogger.d("UAD_LOG", "Sigmob请求全屏视频广告成功", !adLoadRequest.isBuff);
                // Only buffer loads with a waterfall hand the holder to the waterfall; every other
                // case goes to fullScreenListener when present.
                if (adLoadRequest.waterfallCallback != null && adLoadRequest.isBuff) {
                    adLoadRequest.waterfallCallback.onLoaded(adHolder);
                } else if (adLoadRequest.fullScreenListener != null) {
                    adLoadRequest.fullScreenListener.onLoad(adHolder);
                }
            }

            @Override
            public void onInterstitialAdShow(String str) {
                BLogger.d("UAD_LOG", "Sigmob onInterstitialAdShow:" + str);
                this.showTime = System.currentTimeMillis();
                AdEventReporter.reportShow(adHolder.getAdInfo());
                if (adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onInterstitialAdClicked(String str) {
                BLogger.d("UAD_LOG", "Sigmob onInterstitialAdClicked:" + str);
                try {
                    AdEventReporter.reportClick(adHolder.getAdInfo());
                    if (adHolder.getAdInteractionListener() != null) {
                        adHolder.getAdInteractionListener().onAdVideoBarClick();
                    }
                    // Checks the holder's isApp() method; the splash and reward listeners read the
                    // isApp field of the ad info instead.
                    if (adHolder.getAdInfo() != null && adHolder.isApp() && !this.clicked) {
                        AdEventReporter.reportDownloadStart(adHolder.getAdInfo());
                        GdtAdHelper.addInstallListener(adHolder.getAdInfo().packageName, adHolder.getAdInfo());
                        this.clicked = true;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialAdClosed(String str) {
                BLogger.d("UAD_LOG", "Sigmob onInterstitialAdClosed:" + str);
                try {
                    long currentTimeMillis = System.currentTimeMillis() - this.showTime;
                    AdEventReporter.reportClose(adHolder.getAdInfo());
                    AdEventReporter.reportExposure(adHolder.getAdInfo(), currentTimeMillis);
                    AdEventReporter.reportAdComplete(adHolder.getAdInfo());
                    // Whether the viewer earns a reward depends on the elapsed time since show, as
                    // judged by DuplicateCreativeChecker. The same boolean decides the reward
                    // report and is passed to onRewardVerify.
                    boolean stmp = DuplicateCreativeChecker.isRewardTimeReached(adHolder.getAdInfo(), currentTimeMillis);
                    if (stmp) {
                        AdEventReporter.reportReward(adHolder.getAdInfo());
                    }
                    if (adHolder.getAdInteractionListener() != null) {
                        adHolder.getAdInteractionListener().onVideoComplete();
                        BLogger.d("UAD_LOG", "Sigmob isReward:" + stmp);
                        adHolder.getAdInteractionListener().onRewardVerify(stmp, 0, "");
                        adHolder.getAdInteractionListener().onAdClose();
                    }
                    // After close, the next video ad is preloaded from this ad's info and
                    // keyboard-status checking is stopped.
                    AdFetchDispatcher.preloadVideoAds(adHolder.getAdInfo());
                    SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialAdShowError(WindAdError windAdError, String str) {
                try {
                    // Show failures report 60009 against the slot, whereas load failures report
                    // 60007.
                    AdEventReporter.reportAdError(unionAdSlot.getSlotId(), "smb", 60009, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                    if (adHolder.getAdInteractionListener() != null) {
                        adHolder.getAdInteractionListener().onVideoError();
                    }
                    BLogger.e("UAD_LOG", "Sigmob onInterstitialAdShowError:" + str + " error:" + windAdError.getErrorCode() + ":" + windAdError.getMessage());
                } catch (Exception e) {
                }
            }
        });
        // Must happen before loadAd so the success callback can read getEcpm from the holder.
        adHolder.newInterstitialAd = windNewInterstitialAd;
        windNewInterstitialAd.loadAd();
    }

    /**
     * Tells the winning Sigmob ad its own price and the best losing price. obj is the Sigmob
     * winner and obj2 the runner-up, which may be null. AUCTION_PRICE is the winner's integer
     * ecpm, filled only in bidding mode. HIGHEST_LOSS_PRICE is the runner-up price ×100, or a
     * fallback when no runner-up is given. Failures are caught and reported as a third-party
     * bidding error.
     */
    public static void sendWinNotification(long j, Object obj, Object obj2) {
        try {
            if (obj instanceof UnionRewardVideoAd) {
                if (obj != null && ((UnionRewardVideoAd) obj).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "Sigmob sendWinNotification ecpm:" + ((UnionRewardVideoAd) obj).getAdInfo().ecpm);
                    double d4;
                    if (obj2 != null && (obj2 instanceof UnionRewardVideoAd) && ((UnionRewardVideoAd) obj2).getAdInfo() != null) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) obj2).getAdInfo().slotId);
                        // As in the loss path, a runner-up cpm of "1" is swapped for its slot's
                        // lowest configured cpm. Example: cpm "2.4" gives 240.0.
                        d4 = Double.parseDouble("1".equals(((UnionRewardVideoAd) obj2).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) obj2).getAdInfo().cpm) * 100.0d;
                        BLogger.d("UAD_BIDDING_LOG", "Sigmob sendWinNotification reportPrice:" + d4);
                        // A non-empty source from the win helper overrides the loss price. The
                        // override, in plain units, is also stored on the runner-up as lossPrice,
                        // with the source as its bidPrice.
                        BiddingReportData reportData = BiddingReportHelper.buildWinReportData("smb", (UnionRewardVideoAd) obj, (UnionRewardVideoAd) obj2);
                        if (!TextUtils.isEmpty(reportData.getSource())) {
                            d4 = reportData.getReportCpm() * 100.0d;
                            ((UnionRewardVideoAd) obj2).getAdInfo().lossPrice = "" + (d4 / 100.0d);
                            ((UnionRewardVideoAd) obj2).getAdInfo().bidPrice = reportData.getSource();
                            BLogger.d("UAD_BIDDING_LOG", "Sigmob sendWinNotification price:" + d4, true);
                        }
                    } else {
                        // With no reward runner-up, the slot's average cpm ×100 stands in as the
                        // highest losing price.
                        d4 = AdTool.getAdTool().getAdxManager().getAvgCpm(j) * 100.0d;
                    }
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("AUCTION_PRICE", ((UnionRewardVideoAd) obj).getAdInfo().ecpm);
                    hashMap.put("HIGHEST_LOSS_PRICE", d4);
                    // obj must be the RewardVideoAdWrapper from loadRewardVideoAd; without its
                    // Sigmob ad, only the comparison report goes out.
                    if (((RewardVideoAdWrapper) obj).windRewardVideoAd != null) {
                        ((RewardVideoAdWrapper) obj).windRewardVideoAd.sendWinNotificationWithInfo(hashMap);
                    }
                    AdEventReporter.reportCompareCpm("smb", j, ((UnionRewardVideoAd) obj).getAdInfo(), obj2, "third_bidding_win");
                    return;
                }
            } else if (obj instanceof UnionFullScreenVideoAd) {
                if (obj != null && ((UnionFullScreenVideoAd) obj).getAdInfo() != null) {
                    // Unlike the loss path, a runner-up cpm replaces the cached maximum outright
                    // instead of being compared with it. Example: max 2.0 and runner-up "1.2"
                    // gives 120.0.
                    double d2 = BiddingCacheManager.getMaxCpmAllSlots() * 100.0d;
                    if (obj2 != null && (obj2 instanceof UnionFullScreenVideoAd) && ((UnionFullScreenVideoAd) obj2).getAdInfo() != null) {
                        UnifiedAdInfo adInfo = ((UnionFullScreenVideoAd) obj2).getAdInfo();
                        d2 = Double.parseDouble(adInfo.cpm) * 100.0d;
                        BLogger.d("UAD_LOG", "Sigmob full sendWinNotification price:" + d2);
                    }
                    // Applies when there is no positive price from the cache or the runner-up; the
                    // slot's average cpm ×100 is used instead.
                    if (d2 <= 0.0d) {
                        d2 = AdTool.getAdTool().getAdxManager().getAvgCpm(j) * 100.0d;
                        BLogger.d("UAD_FULL_LOG", "Sigmob full sendWinNotification price2:" + d2);
                    }
                    BLogger.d("UAD_FULL_LOG", "Sigmob full sendWinNotification ecpm:" + ((UnionFullScreenVideoAd) obj).getAdInfo().ecpm, true);
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("AUCTION_PRICE", ((UnionFullScreenVideoAd) obj).getAdInfo().ecpm);
                    hashMap.put("HIGHEST_LOSS_PRICE", d2);
                    // The full-screen winner's holder may carry either the interstitial or the
                    // full-screen splash; the interstitial is notified first.
                    if (((AdHolder) obj).newInterstitialAd != null) {
                        ((AdHolder) obj).newInterstitialAd.sendWinNotificationWithInfo(hashMap);
                    } else if (((AdHolder) obj).windSplashAd != null) {
                        ((AdHolder) obj).windSplashAd.sendWinNotificationWithInfo(hashMap);
                    }
                    AdEventReporter.reportCompareCpm("smb", j, ((UnionFullScreenVideoAd) obj).getAdInfo(), obj2, "third_bidding_win");
                    return;
                }
            } else if (obj instanceof UnionSplashAd && obj != null && ((UnionSplashAd) obj).getAdInfo() != null) {
                double d3 = BiddingCacheManager.getMaxCpmAllSlots() * 100.0d;
                if (obj2 != null && (obj2 instanceof UnionSplashAd) && ((UnionSplashAd) obj2).getAdInfo() != null) {
                    d3 = Double.parseDouble(((UnionSplashAd) obj2).getAdInfo().cpm) * 100.0d;
                    BLogger.d("UAD_LOG", "Sigmob splash sendWinNotification price:" + d3);
                }
                if (d3 <= 0.0d) {
                    d3 = AdTool.getAdTool().getAdxManager().getAvgCpm(j) * 100.0d;
                    BLogger.d("UAD_LOG", "Sigmob splash sendWinNotification price2:" + d3);
                }
                BLogger.d("UAD_LOG", "Sigmob splash sendWinNotification ecpm:" + ((UnionSplashAd) obj).getAdInfo().ecpm, true);
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("AUCTION_PRICE", ((UnionSplashAd) obj).getAdInfo().ecpm);
                hashMap.put("HIGHEST_LOSS_PRICE", d3);
                if (((BiddingSplashHolder) obj).splashAd != null) {
                    ((BiddingSplashHolder) obj).splashAd.sendWinNotificationWithInfo(hashMap);
                }
                AdEventReporter.reportCompareCpm("smb", j, ((UnionSplashAd) obj).getAdInfo(), obj2, "third_bidding_win");
            }
        } catch (Exception e) {
            // Logs and reports failures such as an unparsable runner-up cpm or a failed cast.
            BLogger.e("UAD_BIDDING_LOG", "Sigmob sendWinNotification error:" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("smb", j, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Initialises the Sigmob SDK once from a credential string of the form "appId&appKey". Invalid
     * input returns silently without reporting. The initialized flag flips only when the SDK
     * reports success asynchronously.
     */
    public static void initSdk(final Context context, String str) {
        try {
            if (TextUtils.isEmpty(str) || initialized) return;

            String[] split = str.split("&");
            // Requires exactly two parts. "a&b&c" is rejected. "a&" yields a single element
            // because String.split drops trailing empty strings, so it is rejected here too.
            if (split == null || split.length != 2) return;

            String appId = split[0];
            String appKey = split[1];
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) return;

            // One permission decision is taken from the ADX manager's forbid flag and captured for
            // every isCanUse* answer below, as well as for the sensor switch.
            final boolean canUse = !AdTool.getAdTool().getAdxManager().isForbidPerm();
            WindAds windAds = WindAds.sharedAds();
            windAds.setSensorStatus(canUse);
            WindAdOptions windAdOptions = new WindAdOptions(appId, appKey);
            // Device identifiers come from GlobalConfig. Location and SIM-operator values are
            // always reported as null, so only the permission flags vary.
            windAdOptions.setCustomController(new WindCustomController() {
                @Override
                public String getDevImei() {
                    return GlobalConfig.getImei();
                }

                @Override
                public Location getLocation() {
                    return null;
                }

                @Override
                public boolean isCanUseLocation() {
                    return canUse;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return canUse;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return canUse;
                }

                @Override
                public boolean isCanUseOaid() {
                    return canUse;
                }

                @Override
                public String getDevOaid() {
                    return GlobalConfig.getOAID();
                }

                @Override
                public boolean isCanUseAppList() {
                    return canUse;
                }

                @Override
                public String getAndroidId() {
                    return GlobalConfig.getAndroidId();
                }

                @Override
                public List<PackageInfo> getInstallPackageInfoList() {
                    // Builds PackageInfo entries from the installed package names. An exception
                    // stops the loop, and whatever was collected so far is still returned.
                    ArrayList arrayList = new ArrayList();
                    try {
                        for (String str : PackageUtil.getInstance().getInstalledPackageNames(context)) {
                            arrayList.add(context.getPackageManager().getPackageInfo(str, 0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return arrayList;
                }

                @Override
                public boolean isCanUseSimOperator() {
                    return canUse;
                }

                @Override
                public String getDevSimOperatorCode() {
                    return null;
                }

                @Override
                public String getDevSimOperatorName() {
                    return null;
                }
            });
            // Only the success callback sets initialized. A failure is reported with the SDK's
            // message and leaves later load calls failing with 60006.
            windAds.init(context, windAdOptions, new OnInitializationListener() {
                @Override
                public void onInitializationSuccess() {
                    SigmobAdBridge.initialized = true;
                    AdEventReporter.reportAdInit("smb", 1, "");
                    BLogger.d("UAD_LOG", "Sigmob初始化成功");
                }

                @Override
                public void onInitializationFail(String str) {
                    AdEventReporter.reportAdInit("smb", 0, str);
                    BLogger.d("UAD_LOG", "Sigmob初始化失败");
                }
            });
            // start is called right after init without waiting for its callback. Its outcome is
            // reported through the same init event, with start-specific messages.
            windAds.start(new OnStartListener() {
                @Override
                public void onStartSuccess() {
                    AdEventReporter.reportAdInit("smb", 1, "Sigmob启动成功");
                    BLogger.d("UAD_LOG", "Sigmob启动成功");
                }

                @Override
                public void onStartFail(String str) {
                    AdEventReporter.reportAdInit("smb", 0, "Sigmob启动失败" + str);
                    BLogger.d("UAD_LOG", "Sigmob启动失败");
                }
            });
        } catch (Exception e) {
            // Setup exceptions are reported as an init failure, with an empty message when the
            // exception has none.
            AdEventReporter.reportAdInit("smb", 0, e.getMessage() == null ? "" : e.getMessage());
            BLogger.e("UAD_LOG", "Sigmob初始化失败:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads a Sigmob splash for the bidding flow and returns it as a BiddingSplashHolder. j is the
     * fetch delay passed to the SDK as an int. Unlike the interstitial and reward loaders, this
     * method does not check initialized. The listener receives the holder on success. The
     * waterfall is consulted only on load failure.
     */
    public static void loadSplashAd(final UnionAdSlot unionAdSlot, final UnionSplashAd.UnionSplashAdListener UnionSplashAdListener, final WaterfallCallback waterfallCallback, final String origin, final long j, final boolean isBuff) {
        if (unionAdSlot == null) {
            if (UnionSplashAdListener != null) {
                UnionSplashAdListener.onError(60001, "请求Sigmob开屏广告错误");
            }
            // Buffer requests skip the error report, matching the other loaders.
            if (isBuff) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "smb", 60001, "");
            }
            BLogger.e("UAD_LOG", "请求Sigmob开屏广告错误 " + 60001, true);
            return;
        }

        // Prefix of slot id and unit id used in every log line from this load.
        final String str = unionAdSlot.getSlotId() + " unitId:" + unionAdSlot.getUnitId();
        // This loader records the slot with reportRealSlot, where the other loaders use cacheSlot.
        AdEventReporter.reportRealSlot(unionAdSlot, "smb");
        BLogger.d("UAD_LOG", str + " Sigmob请求开屏广告");

        WindSplashAdRequest windSplashAdRequest = new WindSplashAdRequest(unionAdSlot.getUnitId(), null, null);
        // Auto-hiding is turned off, so the caller decides when the splash view goes away.
        windSplashAdRequest.setDisableAutoHideAd(true);
        windSplashAdRequest.setFetchDelay((int) j);
        final BiddingSplashHolder biddingSplashHolder = new BiddingSplashHolder("smb");

        WindSplashAD windSplashAD = new WindSplashAD(windSplashAdRequest, new WindSplashADListener() {
            // Limits the download-start report and install listener to the first click on an app
            // ad.
            private boolean clickHandled;

            @Override
            public void onSplashAdClick(String str2) {
                BLogger.d("UAD_LOG", str + " Sigmob onSplashAdClick:" + str2);
                AdEventReporter.reportClick(biddingSplashHolder.getAdInfo());
                if (biddingSplashHolder.getInteractionListener() != null) {
                    // The splash interaction listener's click and show callbacks take a view
                    // argument, and null is passed for it.
                    biddingSplashHolder.getInteractionListener().onAdClick(null);
                }
                if (biddingSplashHolder.getAdInfo() != null && biddingSplashHolder.getAdInfo().isApp && !this.clickHandled) {
                    AdEventReporter.reportDownloadStart(biddingSplashHolder.getAdInfo());
                    GdtAdHelper.addInstallListener(biddingSplashHolder.getAdInfo().packageName, biddingSplashHolder.getAdInfo());
                    this.clickHandled = true;
                }
            }

            @Override
            public void onSplashAdSkip(String str2) {
                BLogger.d("UAD_LOG", str + " Sigmob onSplashAdSkip:" + str2);
                AdEventReporter.reportSkip(biddingSplashHolder.getAdInfo());
                if (biddingSplashHolder.getInteractionListener() != null) {
                    biddingSplashHolder.getInteractionListener().onAdSkip();
                }
            }

            @Override
            public void onSplashAdLoadSuccess(String str2) {
                BLogger.d("UAD_LOG", str + " Sigmob onSplashAdLoadSuccess:" + str2);
                // fromSmb builds the info with the Sigmob source already applied; the loader then
                // copies the slot fields onto it.
                UnifiedAdInfo instance = UnifiedAdInfo.fromSmb(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
                instance.origin = origin;
                try {
                    // Uses the same bidding-mode rule as the other loaders: a Sigmob ecpm of "350"
                    // gives ecpm 350 and cpm "3.50", while non-bidding slots use their configured
                    // cpm.
                    if ("2".equals(unionAdSlot.getWf_switch())) {
                        instance.ecpm = Integer.parseInt(biddingSplashHolder.splashAd.getEcpm());
                        instance.cpm = String.format("%.2f", Float.parseFloat(biddingSplashHolder.splashAd.getEcpm()) / 100.0f).replace(",", ".");
                    } else {
                        instance.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                    BLogger.e("UAD_LOG", "Sigmob开屏插屏cpm:" + e.getMessage());
                }
                instance.wfSort = unionAdSlot.getWf_sort();
                instance.floorPrice = unionAdSlot.getWf_switch();
                instance.appInfo = unionAdSlot.getAppInfo();
                instance.webInfo = unionAdSlot.getWebInfo();
                instance.unitId = unionAdSlot.getUnitId();
                instance.validTime = unionAdSlot.getValid_time();
                // Load latency is reported with the fill and then cleared, so later events from
                // this info carry 0.
                instance.timestamp = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                biddingSplashHolder.setAdInfo(instance);
                AdEventReporter.reportAdFill(instance);
                instance.timestamp = 0L;
                // The listener gets the holder on every successful load; there is no waterfall
                // success path in this loader.
                if (UnionSplashAdListener != null) {
                    UnionSplashAdListener.onLoad(biddingSplashHolder);
                }
                if ("2".equals(instance.floorPrice)) {
                    BLogger.d("UAD_SPLASH_LOG", str + "Sigmob请求bidding全屏开屏广告成功 cpm=" + instance.cpm);
                } else {
                    BLogger.d("UAD_SPLASH_LOG", str + "Sigmob请求全屏开屏广告成功 cpm=" + instance.cpm);
                }
            }

            @Override
            public void onSplashAdShow(String str2) {
                BLogger.d("UAD_LOG", str + " Sigmob onSplashAdShow:" + str2);
                AdEventReporter.reportShow(biddingSplashHolder.getAdInfo());
                if (biddingSplashHolder.getInteractionListener() != null) {
                    biddingSplashHolder.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onSplashAdClose(String str2) {
                BLogger.d("UAD_LOG", str + " Sigmob onSplashAdClose:" + str2);
                // A splash close is reported and forwarded as a time-over, not a close.
                AdEventReporter.reportTimeover(biddingSplashHolder.getAdInfo());
                if (biddingSplashHolder.getInteractionListener() != null) {
                    biddingSplashHolder.getInteractionListener().onAdTimeOver();
                }
            }

            @Override
            public void onSplashAdLoadFail(WindAdError windAdError, String str2) {
                BLogger.d("UAD_LOG", str + " Sigmob onSplashAdLoadFail:" + str2 + " error:" + windAdError.getErrorCode() + " msg:" + windAdError.getMessage());
                if (isBuff) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(windAdError.getErrorCode());
                    sb.append(":");
                    sb.append(windAdError.getMessage());
                } else {
                    AdEventReporter.reportSlotError(unionAdSlot, "smb", 60007, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                }
                // When there is no waterfall, or it has finished, the error goes to the listener.
                // Otherwise the waterfall moves to the next network, and the listener is not told.
                if (waterfallCallback == null || waterfallCallback.isFinished()) {
                    if (UnionSplashAdListener != null) {
                        UnionSplashAdListener.onError(windAdError.getErrorCode(), "请求Sigmob开屏广告失败 " + windAdError.getMessage());
                        return;
                    }
                    return;
                }
                waterfallCallback.loadNextAd("smb");
            }

            @Override
            public void onSplashAdShowError(WindAdError windAdError, String str2) {
                // Show errors go to the listener, and unlike load failures they never advance the
                // waterfall.
                BLogger.d("UAD_LOG", str + " Sigmob onSplashAdShowError:" + str2 + " error:" + windAdError.getErrorCode() + " msg:" + windAdError.getMessage());
                if (isBuff) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(windAdError.getErrorCode());
                    sb.append(":");
                    sb.append(windAdError.getMessage());
                } else {
                    AdEventReporter.reportSlotError(unionAdSlot, "smb", 60009, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                }
                if (UnionSplashAdListener != null) {
                    UnionSplashAdListener.onError(windAdError.getErrorCode(), "Sigmob开屏广告展示失败 " + windAdError.getMessage());
                }
            }
        });
        // Stored before loadAd so the success callback can read the ecpm and showSplashAd callers
        // can reach the SDK object.
        biddingSplashHolder.splashAd = windSplashAD;
        windSplashAD.loadAd();
    }

    /**
     * Loads a Sigmob reward video for either a buffer (isBuff) request or a direct request. It
     * fails fast like the interstitial loader. A buffer request is skipped when its unit already
     * has a cached ad.
     */
    public static void loadRewardVideoAd(final UnionAdSlot unionAdSlot, final AdLoadRequest adLoadRequest) {
        if (adLoadRequest == null) return;

        if (unionAdSlot == null || !initialized) {
            if (adLoadRequest.rewardListener != null) {
                adLoadRequest.rewardListener.onError(60006, "请求Sigmob激励视频广告错误");
            }
            if (adLoadRequest.isBuff) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            } else {
                // Reports 60001 when the SDK is ready (the slot was null) and 60006 when it is
                // not, and only for non-buffer requests.
                AdEventReporter.reportAdError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "smb", initialized ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "Sigmob请求激励视频广告错误60006", true);
            return;
        }

        unionAdSlot.setAdCount(1);
        BLogger.d("UAD_LOG", "Sigmob请求激励视频广告unitId:" + unionAdSlot.getUnitId(), !adLoadRequest.isBuff);
        // When a buffer request hits an existing position cache, no new load is made. The
        // waterfall advances only if isCallError with 60007 returns false. The method returns in
        // every case.
        if (adLoadRequest.isBuff && BiddingCacheManager.hasAdPositionCache(unionAdSlot.getUnitId())) {
            if (adLoadRequest.waterfallCallback != null && !adLoadRequest.waterfallCallback.isCallError(60007, unionAdSlot.getUnitId() + "广告位已经存在缓存")) {
                adLoadRequest.waterfallCallback.loadNextAd("smb");
                return;
            }
            return;
        }

        AdEventReporter.cacheSlot(unionAdSlot, "smb", adLoadRequest.isBuff);

        // The wrapper's windRewardVideoAd field is filled before loadAd so the success and bidding
        // code can read the ecpm from it.
        final RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper("smb");
        WindRewardVideoAd windRewardVideoAd = new WindRewardVideoAd(new WindRewardAdRequest(unionAdSlot.getUnitId(), null, null));

        windRewardVideoAd.setWindRewardVideoAdListener(new WindRewardVideoAdListener() {
            // Set when playback starts and subtracted on close to give the exposure duration.
            private long showTime = 0;
            // Limits the download-start report and install listener to the first click on an app
            // ad.
            public boolean clickHandled;

            @Override
            public void onRewardAdClosed(String str) {
                try {
                    BLogger.d("UAD_LOG", "Sigmob onRewardAdClosed:" + str);
                    AdEventReporter.reportClose(rewardVideoAdWrapper.getAdInfo());
                    long currentTimeMillis = System.currentTimeMillis() - this.showTime;
                    AdEventReporter.reportExposure(rewardVideoAdWrapper.getAdInfo(), currentTimeMillis);
                    // After close, the interaction listener and ad info are handed to the
                    // again-dialog helper. Then the next video ad is preloaded and keyboard
                    // checking stops.
                    FeedDialogUtils.showAgainDialog(rewardVideoAdWrapper.getAdInteractionListener(), rewardVideoAdWrapper.getAdInfo());
                    BLogger.d("UAD_LOG", "Sigmob preloadUnionVideoAd slotId:" + unionAdSlot.getSlotId());
                    AdFetchDispatcher.preloadVideoAds(rewardVideoAdWrapper.getAdInfo());
                    SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardAdLoadSuccess(String str) {
                BLogger.d("UAD_LOG", "Sigmob onRewardAdLoadSuccess:" + str);
                UnifiedAdInfo unifiedAdInfo = new UnifiedAdInfo(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
                unifiedAdInfo.source = "smb";
                unifiedAdInfo.slotType = 3;
                unifiedAdInfo.origin = adLoadRequest.origin;
                unifiedAdInfo.appInfo = unionAdSlot.getAppInfo();
                unifiedAdInfo.webInfo = unionAdSlot.getWebInfo();
                try {
                    // Uses the same bidding-mode pricing as the other loaders: Sigmob ecpm "350"
                    // becomes ecpm 350 and cpm "3.50".
                    if ("2".equals(unionAdSlot.getWf_switch())) {
                        unifiedAdInfo.ecpm = Integer.parseInt(rewardVideoAdWrapper.windRewardVideoAd.getEcpm());
                        unifiedAdInfo.cpm = String.format("%.2f", Float.parseFloat(rewardVideoAdWrapper.windRewardVideoAd.getEcpm()) / 100.0f).replace(",", ".");
                    } else {
                        unifiedAdInfo.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                    BLogger.e("UAD_LOG", "Sigmob onRewardAdPreLoadSuccess cpm:" + e.getMessage());
                }
                unifiedAdInfo.floorPrice = unionAdSlot.getWf_switch();
                unifiedAdInfo.wfSort = unionAdSlot.getWf_sort();
                unifiedAdInfo.validTime = unionAdSlot.getValid_time();
                // Load latency goes out with the fill report and is then reset to 0.
                unifiedAdInfo.timestamp = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                unifiedAdInfo.repeatCount = unionAdSlot.getReq_count();
                unifiedAdInfo.showCount = unionAdSlot.getRty_cn();
                unifiedAdInfo.hasVideo = unionAdSlot.isIs_force();
                rewardVideoAdWrapper.setAdInfo(unifiedAdInfo);
                AdEventReporter.reportAdFill(unifiedAdInfo);
                unifiedAdInfo.timestamp = 0L;
                if (!adLoadRequest.isBuff) {
                    AdEventReporter.reportShow(unifiedAdInfo);
                }
                BLogger.d("UAD_LOG", "Sigmob请求激励视频广告成功", !adLoadRequest.isBuff);
                // Buffer loads with a waterfall return the wrapper to the waterfall; any other
                // load goes to rewardListener.
                if (adLoadRequest.waterfallCallback != null && adLoadRequest.isBuff) {
                    adLoadRequest.waterfallCallback.onLoaded(rewardVideoAdWrapper);
                } else if (adLoadRequest.rewardListener != null) {
                    adLoadRequest.rewardListener.onLoad(rewardVideoAdWrapper);
                }
            }

            @Override
            public void onRewardAdLoadError(WindAdError windAdError, String str) {
                try {
                    if (adLoadRequest.isBuff) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(windAdError.getErrorCode());
                        sb.append(":");
                        sb.append(windAdError.getMessage());
                    } else {
                        AdEventReporter.reportSlotError(unionAdSlot, "smb", 60007, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                    }
                    // A waterfall takes precedence over the listener and advances only when
                    // isCallError returns false. The listener hears the error only when no
                    // waterfall is attached.
                    if (adLoadRequest.waterfallCallback != null) {
                        if (!adLoadRequest.waterfallCallback.isCallError(windAdError.getErrorCode(), windAdError.getMessage())) {
                            adLoadRequest.waterfallCallback.loadNextAd("smb");
                        }
                    } else if (adLoadRequest.rewardListener != null) {
                        adLoadRequest.rewardListener.onError(windAdError.getErrorCode(), windAdError.getMessage());
                    }
                    BLogger.e("UAD_LOG", "Sigmob请求激励视频广告失败placementId:" + str + " error:" + windAdError.getErrorCode() + " :" + windAdError.getMessage());
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardAdPlayStart(String str) {
                BLogger.d("UAD_LOG", "Sigmob onRewardAdPlayStart:" + str);
                // Play start counts as the real show and starts the exposure clock.
                AdEventReporter.reportShow(rewardVideoAdWrapper.getAdInfo());
                this.showTime = System.currentTimeMillis();
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onRewardAdClicked(String str) {
                BLogger.d("UAD_LOG", "Sigmob onRewardAdClicked:" + str);
                AdEventReporter.reportClick(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                if (rewardVideoAdWrapper.getAdInfo() != null && rewardVideoAdWrapper.getAdInfo().isApp && !this.clickHandled) {
                    AdEventReporter.reportDownloadStart(rewardVideoAdWrapper.getAdInfo());
                    GdtAdHelper.addInstallListener(rewardVideoAdWrapper.getAdInfo().packageName, rewardVideoAdWrapper.getAdInfo());
                    this.clickHandled = true;
                }
            }

            @Override
            public void onRewardAdPlayEnd(String str) {
                BLogger.d("UAD_LOG", "Sigmob onRewardAdPlayEnd:" + str);
                // The end of playback is reported as completion, separately from the reward
                // callback.
                AdEventReporter.reportAdComplete(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onVideoComplete();
                }
            }

            @Override
            public void onRewardAdRewarded(WindRewardInfo windRewardInfo, String str) {
                try {
                    // The reward is reported and verified only when Sigmob confirms it. The second
                    // argument to onRewardVerify is 2 while UnionAdLoader.feedDialogLocked is true
                    // and 1 otherwise.
                    if (windRewardInfo.isReward()) {
                        AdEventReporter.reportReward(rewardVideoAdWrapper.getAdInfo());
                        if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                            rewardVideoAdWrapper.getAdInteractionListener().onRewardVerify(true, UnionAdLoader.feedDialogLocked ? 2 : 1, 0, "");
                        }
                    }
                    BLogger.d("UAD_LOG", "Sigmob onRewardAdRewarded:" + str + " reward:" + windRewardInfo.isReward());
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardAdPlayError(WindAdError windAdError, String str) {
                try {
                    // Playback failures report 60009 against the slot and notify the listener's
                    // onVideoError.
                    AdEventReporter.reportAdError(unionAdSlot.getSlotId(), "smb", 60009, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                    if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                        rewardVideoAdWrapper.getAdInteractionListener().onVideoError();
                    }
                    BLogger.e("UAD_LOG", "Sigmob播放激励视频广告失败placementId:" + str + " error:" + windAdError.getErrorCode() + " :" + windAdError.getMessage());
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardAdPreLoadSuccess(String str) {
                BLogger.d("UAD_LOG", "Sigmob onRewardAdPreLoadSuccess:" + str);
            }

            @Override
            public void onRewardAdPreLoadFail(String str) {
                BLogger.d("UAD_LOG", "Sigmob onRewardAdPreLoadFail:" + str);
            }
        });
        // Must be set before loadAd so the success callback and the bidding notifications can
        // reach the Sigmob ad.
        rewardVideoAdWrapper.windRewardVideoAd = windRewardVideoAd;
        windRewardVideoAd.loadAd();
    }

    /**
     * Shows the splash in the given container only when it exists and reports ready. Otherwise a
     * no-show is reported with no ad info.
     */
    public static void showSplashAd(WindSplashAD windSplashAD, ViewGroup viewGroup) {
        if (windSplashAD != null && windSplashAD.isReady()) {
            windSplashAD.show(viewGroup);
        } else {
            AdEventReporter.reportNoShow((UnifiedAdInfo) null, "smb");
        }
    }

    /**
     * Loads a Sigmob splash but returns it in an AdHolder, so full-screen callers handle it like
     * an interstitial. The fetch timeout comes from the ADX manager's splash timeout. Like
     * loadSplashAd, it does not check initialized. Skip and close both count as rewarded.
     */
    public static void loadFullScreenSplashAd(final UnionAdSlot unionAdSlot, final AdLoadRequest adLoadRequest) {
        if (adLoadRequest == null) return;

        if (unionAdSlot == null) {
            if (adLoadRequest.fullScreenListener != null) {
                adLoadRequest.fullScreenListener.onError(60001, "请求Sigmob全屏开屏广告错误");
            }
            if (adLoadRequest.isBuff) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "smb", 60001, "");
            }
            BLogger.e("UAD_SPLASH_LOG", "请求Sigmob全屏开屏广告错误 " + 60001, true);
            return;
        }

        final String str = unionAdSlot.getSlotId() + " unitId:" + unionAdSlot.getUnitId();
        AdEventReporter.cacheSlot(unionAdSlot, "smb", adLoadRequest.isBuff);
        BLogger.d("UAD_SPLASH_LOG", str + "请求Sigmob全屏开屏广告");

        WindSplashAdRequest windSplashAdRequest = new WindSplashAdRequest(unionAdSlot.getUnitId(), null, null);
        windSplashAdRequest.setDisableAutoHideAd(true);
        windSplashAdRequest.setFetchDelay((int) AdTool.getAdTool().getAdxManager().getSplashTimeout());
        // The holder's windSplashAd field is filled before loadAd. Success pricing reads the ecpm
        // from it, and bidding notices fall back to it when no interstitial is set.
        final AdHolder adHolder = new AdHolder(null, "smb");
        WindSplashAD windSplashAD = new WindSplashAD(windSplashAdRequest, new WindSplashADListener() {
            // Limits the download-start report and install listener to the first click on an app
            // ad.
            private boolean clickHandled;
            // Set on show and used on close to compute the exposure duration.
            private long showTime = 0;

            @Override
            public void onSplashAdClick(String str2) {
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdClick:" + str2);
                AdEventReporter.reportClick(adHolder.getAdInfo());
                if (adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdVideoBarClick();
                }
                if (adHolder.getAdInfo() != null && adHolder.getAdInfo().isApp && !this.clickHandled) {
                    AdEventReporter.reportDownloadStart(adHolder.getAdInfo());
                    GdtAdHelper.addInstallListener(adHolder.getAdInfo().packageName, adHolder.getAdInfo());
                    this.clickHandled = true;
                }
            }

            @Override
            public void onSplashAdSkip(String str2) {
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdSkip:" + str2);
                AdEventReporter.reportSkip(adHolder.getAdInfo());
                // A skip still counts as rewarded: the listener gets onSkippedVideo and then
                // onRewardVerify(true, 0, ""). A render callback, if present, receives a failure,
                // and the next video ad is preloaded.
                if (adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onSkippedVideo();
                    adHolder.getAdInteractionListener().onRewardVerify(true, 0, "");
                }
                if (adHolder.renderCallback != null) {
                    adHolder.renderCallback.onRenderFail("smb onSplashAdSkip");
                }
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdSkip preloadUnionVideoAd");
                AdFetchDispatcher.preloadVideoAds(adHolder.getAdInfo());
            }

            @Override
            public void onSplashAdLoadSuccess(String str2) {
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdLoadSuccess:" + str2);
                UnifiedAdInfo instance = UnifiedAdInfo.fromSmb(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
                instance.origin = adLoadRequest.origin;
                try {
                    if ("2".equals(unionAdSlot.getWf_switch())) {
                        instance.ecpm = Integer.parseInt(adHolder.windSplashAd.getEcpm());
                        instance.cpm = String.format("%.2f", Float.parseFloat(adHolder.windSplashAd.getEcpm()) / 100.0f).replace(",", ".");
                    } else {
                        instance.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                    BLogger.e("UAD_SPLASH_LOG", "Sigmob开屏插屏cpm:" + e.getMessage());
                }
                instance.wfSort = unionAdSlot.getWf_sort();
                instance.floorPrice = unionAdSlot.getWf_switch();
                instance.appInfo = unionAdSlot.getAppInfo();
                // Tagged with secondaryPrice "1", like the interstitial fills that share this
                // holder type.
                instance.secondaryPrice = "1";
                instance.webInfo = unionAdSlot.getWebInfo();
                instance.unitId = unionAdSlot.getUnitId();
                instance.validTime = unionAdSlot.getValid_time();
                instance.timestamp = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                adHolder.setAdInfo(instance);
                AdEventReporter.reportAdFill(instance);
                instance.timestamp = 0L;
                // Non-buffer loads report a show immediately on load, as the interstitial loader
                // does.
                if (!adLoadRequest.isBuff) {
                    AdEventReporter.reportShow(instance);
                }
                if ("2".equals(instance.floorPrice)) {
                    BLogger.d("UAD_SPLASH_LOG", str + "Sigmob请求bidding全屏开屏广告成功 cpm=" + instance.cpm);
                } else {
                    BLogger.d("UAD_SPLASH_LOG", str + "Sigmob请求全屏开屏广告成功 cpm=" + instance.cpm);
                }
                // Buffer loads with a waterfall go to the waterfall; any other load goes to
                // fullScreenListener.
                if (adLoadRequest.waterfallCallback != null && adLoadRequest.isBuff) {
                    adLoadRequest.waterfallCallback.onLoaded(adHolder);
                } else if (adLoadRequest.fullScreenListener != null) {
                    adLoadRequest.fullScreenListener.onLoad(adHolder);
                }
            }

            @Override
            public void onSplashAdShow(String str2) {
                this.showTime = System.currentTimeMillis();
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdShow:" + str2);
                AdEventReporter.reportShow(adHolder.getAdInfo());
                if (adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onSplashAdClose(String str2) {
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdClose:" + str2);
                AdEventReporter.reportClose(adHolder.getAdInfo());
                // Exposure is the time from onSplashAdShow to close.
                AdEventReporter.reportExposure(adHolder.getAdInfo(), System.currentTimeMillis() - this.showTime);
                if (adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdClose();
                    // A close is also treated as rewarded, right after onAdClose.
                    adHolder.getAdInteractionListener().onRewardVerify(true, 0, "");
                }
                if (adHolder.renderCallback != null) {
                    // The render callback receives the same failure message as the skip path, then
                    // the next video ad is preloaded.
                    adHolder.renderCallback.onRenderFail("smb onSplashAdSkip");
                }
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdClose preloadUnionVideoAd");
                AdFetchDispatcher.preloadVideoAds(adHolder.getAdInfo());
            }

            @Override
            public void onSplashAdLoadFail(WindAdError windAdError, String str2) {
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdLoadFail:" + str2 + " error:" + windAdError.getErrorCode() + " msg:" + windAdError.getMessage());
                if (adLoadRequest.isBuff) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(windAdError.getErrorCode());
                    sb.append(":");
                    sb.append(windAdError.getMessage());
                } else {
                    AdEventReporter.reportSlotError(unionAdSlot, "smb", 60007, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                }
                // When there is no waterfall, or it has finished, the error goes to
                // fullScreenListener. Otherwise the waterfall tries the next network.
                if (adLoadRequest.waterfallCallback == null || adLoadRequest.waterfallCallback.isFinished()) {
                    if (adLoadRequest.fullScreenListener != null) {
                        adLoadRequest.fullScreenListener.onError(windAdError.getErrorCode(), "请求Sigmob全屏开屏广告失败 " + windAdError.getMessage());
                        return;
                    }
                    return;
                }
                adLoadRequest.waterfallCallback.loadNextAd("smb");
            }

            @Override
            public void onSplashAdShowError(WindAdError windAdError, String str2) {
                BLogger.d("UAD_SPLASH_LOG", str + " Sigmob onSplashAdShowError:" + str2 + " error:" + windAdError.getErrorCode() + " msg:" + windAdError.getMessage());
                if (adLoadRequest.isBuff) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(windAdError.getErrorCode());
                    sb.append(":");
                    sb.append(windAdError.getMessage());
                } else {
                    AdEventReporter.reportSlotError(unionAdSlot, "smb", 60009, windAdError.getErrorCode() + ":" + windAdError.getMessage());
                }
                // Show errors only notify the interaction listener's onVideoError and never change
                // the waterfall.
                if (adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onVideoError();
                }
            }
        });
        // Must happen before loadAd so the success callback and win/loss notices can reach the
        // splash through the holder.
        adHolder.windSplashAd = windSplashAD;
        windSplashAD.loadAd();
    }
}
