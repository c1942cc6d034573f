/*
 * Wraps an ad library (the com.elravo.api classes) for the union SDK: it initialises that library,
 * loads feed, splash and reward-video ads through it, and later sends it auction win or loss
 * prices. Each loader builds a UnifiedAdInfo from the slot config and the returned library ad,
 * wraps both in a union type (UnionFeedAdImpl, BiddingSplashHolder or RewardVideoAdWrapper), then
 * hands the result to the caller's listener or to a WaterfallCallback, which is told to try the
 * next network when a load is empty or fails. sendBiddingWin and sendBiddingLoss cast their
 * arguments back to these wrapper types and notify the library ad stored inside them. The shared
 * state is the sdkInitialized flag, which splash and reward loads require, plus the reward caches
 * of UnionAdLoader, which isSameRequestId reads to drop buffered duplicates. Lifecycle callbacks
 * go to AdEventReporter and to the wrappers' interaction listeners.
 */
package com.lannevel.union.sdk.adxloader;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.utils.PackageUtil;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.BiddingSplashHolder;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.ad.UnionFeedAdImpl;
import com.lannevel.union.sdk.bidding.AdFetchDispatcher;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.BiddingReportHelper;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;
import com.elravo.api.AdError;
import com.elravo.api.BiddingInfo;
import com.elravo.api.BiddingInfoList;
import com.elravo.api.NativeAd;
import com.elravo.api.NoahSdk;
import com.elravo.api.NoahSdkConfig;
import com.elravo.api.RewardedVideoAd;
import com.elravo.api.SplashAd;
import com.elravo.replace.ISplashRewardListener;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every member is static. Apart from the init flag, all state it reads lives elsewhere: the adx
 * manager's cpm figures and the reward caches of UnionAdLoader.
 */
public final class NoahAdManager {
    /**
     * Becomes true only after NoahSdk.init returns without throwing, and nothing here sets it back
     * to false. initSdk uses it to skip repeat inits; the splash and reward loaders refuse to
     * request while it is false.
     */
    private static boolean sdkInitialized;

    /**
     * Tells the library that its ad lost. The first argument is the rival ad, and the second is
     * the library's own wrapped ad, which receives the notification. A branch is chosen when
     * either argument has the matching type. Anything thrown inside a branch is caught below and
     * reported as a third-bidding error, so a failed cast, an unparsable cpm string or a null
     * never reaches the caller.
     */
    public static void sendBiddingLoss(final long slotId, final Object hbdAd, final Object wfAd) {
        try {
            if (hbdAd instanceof UnionRewardVideoAd || wfAd instanceof UnionRewardVideoAd) {
                BLogger.d("UAD_BIDDING_LOG", "noah 竞败");
                // A rival whose info is null sends nothing. Only a missing rival with a present
                // own ad gets the average-price notification.
                if (hbdAd == null || ((UnionRewardVideoAd) hbdAd).getAdInfo() == null) {
                    if (hbdAd == null && wfAd != null) {
                        // The cast truncates the average before it is scaled, so an average of
                        // 12.5 becomes 12 and is sent as price 1200. The rival network is named
                        // "other".
                        int avgCpm = (int) AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        BLogger.d("UAD_BIDDING_LOG", "noah sendLossNotification:" + avgCpm);
                        BiddingInfo biddingInfo = BiddingInfo.newBuilder().setAdnName("other").setPrice(avgCpm * 100)
                                .setBidType("RTB").setResult("1").build();
                        // Each notification carries a list with exactly one rival entry.
                        BiddingInfoList infos = BiddingInfoList.newBuilder().add(biddingInfo).build();
                        ((RewardVideoAdWrapper) wfAd).rewardedVideoAd.sendNotification(false, ((UnionRewardVideoAd) wfAd).getAdInfo().ecpm, 1, infos);
                        AdEventReporter.reportCompareCpm("noah", slotId, null, wfAd, "third_bidding_loss");
                    }
                } else {
                    // The lowest cpm is looked up by the rival's slot id. It is used only when the
                    // rival cpm string is exactly "1".
                    int lowestPrice = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) hbdAd).getAdInfo().slotId);
                    // This turns the rival cpm into hundredths. A cpm of "3.45" gives 345.0. A cpm
                    // of "1" with a lowest cpm of 5 is replaced by "5" and gives 500.0.
                    double strPrice = Double.parseDouble("1".equals(((UnionRewardVideoAd) hbdAd).getAdInfo().cpm) ? (lowestPrice + "") : ((UnionRewardVideoAd) hbdAd).getAdInfo().cpm) * 100;
                    int reportPrice = (int) strPrice;
                    BLogger.d("UAD_BIDDING_LOG", "noah sendLossNotification lowestCpm:" + lowestPrice + " reportPrice:" + reportPrice + " strPrice：" + strPrice, true);
                    // The helper compares both reward ads and may return a replacement price
                    // together with a source label.
                    BiddingReportData lossReportData = BiddingReportHelper.buildLossReportData("noah",
                            ((UnionRewardVideoAd) hbdAd), ((UnionRewardVideoAd) wfAd));
                    // A non-empty source overrides the price. The override is also written into
                    // the own ad's info as lossPrice and bidPrice, so later reports carry it.
                    if (!TextUtils.isEmpty(lossReportData.getSource())) {
                        // The cast applies to getReportCpm before the multiply, so a report cpm of
                        // 7.8 gives 700, and lossPrice becomes "7".
                        reportPrice = (int) lossReportData.getReportCpm() * 100;
                        ((UnionRewardVideoAd) wfAd).getAdInfo().lossPrice = (reportPrice / 100) + "";
                        ((UnionRewardVideoAd) wfAd).getAdInfo().bidPrice = lossReportData.getSource();
                    }
                    BLogger.d("UAD_BIDDING_LOG", "noah sendLossNotification reportPrice:" + reportPrice);
                    // The rival source is mapped to the name sent to the library. Sources other
                    // than the three listed leave the name empty.
                    String bidType = "";
                    if ("gdt".equals(((UnionRewardVideoAd) hbdAd).getAdInfo().source)) {
                        bidType = "ylh";
                    } else if ("tt".equals(((UnionRewardVideoAd) hbdAd).getAdInfo().source)) {
                        bidType = "tt";
                    } else if ("ks".equals(((UnionRewardVideoAd) hbdAd).getAdInfo().source)) {
                        bidType = "kuai";
                    }
                    // Loss notifications use result "1", and sendNotification gets false and 1.
                    // The win path below uses "0", true and 0.
                    BiddingInfo biddingInfo = BiddingInfo.newBuilder().setAdnName(bidType).setPrice(reportPrice).setBidType("RTB").setResult("1").build();
                    BiddingInfoList infos = BiddingInfoList.newBuilder().add(biddingInfo).build();
                    ((RewardVideoAdWrapper) wfAd).rewardedVideoAd.sendNotification(false, ((UnionRewardVideoAd) wfAd).getAdInfo().ecpm, 1, infos);
                    // Rival info and own ad are logged together for cpm comparison, tagged as a
                    // third-bidding loss.
                    AdEventReporter.reportCompareCpm("noah", slotId, ((UnionRewardVideoAd) hbdAd).getAdInfo(), wfAd,
                            "third_bidding_loss");
                }
            } else if (hbdAd instanceof UnionSplashAd || wfAd instanceof UnionSplashAd) {
                BLogger.d("UAD_BIDDING_LOG", "noahSplash loss");
                // Without rival info the splash branch sends nothing. When it does send, the price
                // is the rival's integer ecpm as stored, with no lowest-cpm substitution.
                if (hbdAd != null && ((UnionSplashAd) hbdAd).getAdInfo() != null) {
                    String bidType = "";
                    if ("gdt".equals(((UnionSplashAd) hbdAd).getAdInfo().source)) {
                        bidType = "ylh";
                    } else if ("tt".equals(((UnionSplashAd) hbdAd).getAdInfo().source)) {
                        bidType = "tt";
                    } else if ("ks".equals(((UnionSplashAd) hbdAd).getAdInfo().source)) {
                        bidType = "kuai";
                    }
                    BiddingInfo biddingInfo = BiddingInfo.newBuilder().setAdnName(bidType).setPrice(((UnionSplashAd) hbdAd).getAdInfo().ecpm).setBidType("RTB").setResult("1").build();
                    BiddingInfoList infos = BiddingInfoList.newBuilder().add(biddingInfo).build();
                    ((UnionSplashAd) wfAd).getNoahSplashAd().sendNotification(false, ((UnionSplashAd) wfAd).getAdInfo().ecpm, 1, infos);
                    AdEventReporter.reportCompareCpm("noah", slotId, ((UnionSplashAd) hbdAd).getAdInfo(), wfAd,
                            "third_bidding_loss");
                }
            } else if (hbdAd instanceof UnionFeedAd || wfAd instanceof UnionFeedAd) {
                // The feed branch uses a different library call, sendLossNotification, which takes
                // only a price and a reason code.
                if (hbdAd == null || ((UnionFeedAd) hbdAd).getAdInfo() == null) {
                    if (hbdAd == null && wfAd != null) {
                        // Here the average is scaled before the cast, so 12.5 becomes 1250. The
                        // reward branch above would send 1200 for the same average.
                        double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        BLogger.d("UAD_FEED_LOG", "gdt feed sendLossNotification avgCpm=" + avgCpm, true);
                        ((UnionFeedAd) wfAd).getNoahFeedAd().sendLossNotification((int) (avgCpm * 100), 1);
                        AdEventReporter.reportCompareCpm("noah", slotId, null, wfAd, "third_bidding_loss");
                    }
                } else {
                    // The log line itself parses the rival cpm. A non-numeric cpm therefore throws
                    // here, before any notification, and ends in the catch.
                    BLogger.d("UAD_FEED_LOG", "noah feed sendLossNotification ecpm=" + (Double.parseDouble(((UnionFeedAd) hbdAd).getAdInfo().cpm) * 100));
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionFeedAd) hbdAd).getAdInfo().slotId);
                    // The same "1" substitution as the reward branch: a rival cpm of "2.5" sends
                    // 250, and "1" with a lowest cpm of 3 sends 300.
                    int loseCpm = (int) (Double.parseDouble("1".equals(((UnionFeedAd) hbdAd).getAdInfo().cpm) ? (lowestCpm + "") : ((UnionFeedAd) hbdAd).getAdInfo().cpm) * 100);
                    ((UnionFeedAd) wfAd).getNoahFeedAd().sendLossNotification(loseCpm, 1);
                    AdEventReporter.reportCompareCpm("noah", slotId, ((UnionFeedAd) hbdAd).getAdInfo(), wfAd,
                            "third_bidding_loss");
                }
            }
        } catch (Exception e) {
            // Both the log and the error report happen only on this path. A call that matches no
            // branch returns silently.
            BLogger.e("UAD_BIDDING_LOG", "noah sendLossNotification Exception:" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("noah", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * Tells the library that its ad won. For reward and splash the first argument is the own
     * wrapped ad and the second is the rival. Only the first argument's type picks the branch. In
     * the feed branch both the price source and the notified ad come from the second argument.
     * Exceptions are caught and reported as with losses.
     */
    public static void sendBiddingWin(long slotId, Object hbdAd, Object wfAd) {
        try {
            if (hbdAd instanceof UnionRewardVideoAd) {
                if (hbdAd != null && ((UnionRewardVideoAd) hbdAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "noah sendWinNotification eCpm:" + ((UnionRewardVideoAd) hbdAd).getAdInfo().ecpm, true);
                    String bidType = "";
                    double reportPrice = 0;
                    // When no usable rival reward ad exists, the price is the slot's average cpm
                    // times 100, kept as a double, so 12.5 gives 1250.0, and the rival name stays
                    // empty.
                    if (wfAd == null || !(wfAd instanceof UnionRewardVideoAd) || ((UnionRewardVideoAd) wfAd).getAdInfo() == null) {
                        reportPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                    } else {
                        int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) wfAd).getAdInfo().slotId);
                        // The rival's cpm is used, except that "1" is swapped for the lowest cpm
                        // of the rival's slot. The resulting price is in hundredths: "4.2" gives
                        // 420.0.
                        String strPrice = "1".equals(((UnionRewardVideoAd) wfAd).getAdInfo().cpm) ? (lowestCpm + "") : ((UnionRewardVideoAd) wfAd).getAdInfo().cpm;
                        reportPrice = Double.parseDouble(strPrice) * 100;
                        // The win report data may replace the rival price and supply a source
                        // label. The rival name is mapped just below, whether or not a replacement
                        // arrives.
                        BiddingReportData winReportData = BiddingReportHelper.buildWinReportData("noah",
                                ((UnionRewardVideoAd) hbdAd), ((UnionRewardVideoAd) wfAd));
                        if ("gdt".equals(((UnionRewardVideoAd) wfAd).getAdInfo().source)) {
                            bidType = "ylh";
                        } else if ("tt".equals(((UnionRewardVideoAd) wfAd).getAdInfo().source)) {
                            bidType = "tt";
                        } else if ("ks".equals(((UnionRewardVideoAd) wfAd).getAdInfo().source)) {
                            bidType = "kuai";
                        }
                        // On a non-empty source the replacement cpm is scaled to hundredths. Its
                        // unscaled value goes into the rival's info as lossPrice, with the source
                        // as bidPrice.
                        if (!TextUtils.isEmpty(winReportData.getSource())) {
                            reportPrice = winReportData.getReportCpm();
                            reportPrice = reportPrice * 100;
                            ((UnionRewardVideoAd) wfAd).getAdInfo().lossPrice = (reportPrice / 100) + "";
                            ((UnionRewardVideoAd) wfAd).getAdInfo().bidPrice = winReportData.getSource();
                        }
                    }
                    // The double price is truncated when sent, so 1234.9 becomes 1234. The own
                    // ad's ecpm goes in as the winning price.
                    BiddingInfo biddingInfo = BiddingInfo.newBuilder().setAdnName(bidType).setPrice((int) reportPrice).setBidType("RTB").setResult("0").build();
                    BiddingInfoList infos = BiddingInfoList.newBuilder().add(biddingInfo).build();
                    ((RewardVideoAdWrapper) hbdAd).rewardedVideoAd.sendNotification(true, ((UnionRewardVideoAd) hbdAd).getAdInfo().ecpm, 0, infos);
                    AdEventReporter.reportCompareCpm("noah", slotId, ((UnionRewardVideoAd) hbdAd).getAdInfo(), wfAd,
                            "third_bidding_win");
                }
            } else if (hbdAd instanceof UnionSplashAd) {
                if (hbdAd != null && ((UnionSplashAd) hbdAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "noahSplash sendWinNotification eCpm:" + ((UnionSplashAd) hbdAd).getAdInfo().ecpm, true);
                    String bidType = "";
                    int reportPrice = 0;
                    // A splash rival counts only when it exists, is a splash ad and has info.
                    // Otherwise the library is told price 0 with an empty rival name.
                    if (wfAd != null && wfAd instanceof UnionSplashAd && ((UnionSplashAd) wfAd).getAdInfo() != null) {
                        if ("gdt".equals(((UnionSplashAd) wfAd).getAdInfo().source)) {
                            bidType = "ylh";
                        } else if ("tt".equals(((UnionSplashAd) wfAd).getAdInfo().source)) {
                            bidType = "tt";
                        } else if ("ks".equals(((UnionSplashAd) wfAd).getAdInfo().source)) {
                            bidType = "kuai";
                        }
                        // The rival's integer ecpm is sent as is, with no scaling.
                        reportPrice = ((UnionSplashAd) wfAd).getAdInfo().ecpm;
                    }
                    BiddingInfo biddingInfo = BiddingInfo.newBuilder().setAdnName(bidType).setPrice(reportPrice).setBidType("RTB").setResult("0").build();
                    BiddingInfoList infos = BiddingInfoList.newBuilder().add(biddingInfo).build();
                    ((UnionSplashAd) hbdAd).getNoahSplashAd().sendNotification(true, ((UnionSplashAd) hbdAd).getAdInfo().ecpm, 0, infos);
                    AdEventReporter.reportCompareCpm("noah", slotId, ((UnionSplashAd) hbdAd).getAdInfo(), wfAd,
                            "third_bidding_win");
                }
            } else if (hbdAd instanceof UnionFeedAd) {
                // The default price is the slot's average cpm times 100, truncated, so 12.5 gives
                // 1250. It is kept when the second argument or its info is null.
                int reportPrice = (int) (AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100);
                // There is no instanceof check here. A second argument that is not a feed ad
                // throws ClassCastException, which the catch below reports.
                if (wfAd != null && ((UnionFeedAd) wfAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG", "noah feed sendWinNotification ecpm=" + ((UnionFeedAd) wfAd).getAdInfo().ecpm, true);
                    reportPrice = ((UnionFeedAd) wfAd).getAdInfo().ecpm;
                }
                ((UnionFeedAd) wfAd).getNoahFeedAd().sendWinNotification(reportPrice);
                AdEventReporter.reportCompareCpm("noah", slotId, ((UnionFeedAd) wfAd).getAdInfo(), wfAd,
                        "third_bidding_win");
            }
        } catch (Exception e) {
            // Reported under "third_bidding_win", so these errors are kept apart from loss errors.
            BLogger.e("UAD_BIDDING_LOG", "noah sendWinNotification Exception:" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("noah", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Initialises the library. An empty appId or an earlier success makes the call do nothing and
     * report nothing. On success, init is reported with status 1. If anything throws, status 0 and
     * the message are reported, and the flag stays false, so a later call tries again.
     */
    public static void initSdk(Application app, String appId) {
        try {
            if (!TextUtils.isEmpty(appId) && !sdkInitialized) {
                NoahSdkConfig config = new NoahSdkConfig.Builder().setAppKey(appId)
                        .setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {
                            @Override
                            public String getOAID() {
                                // Both OAID callbacks return the same value from GlobalConfig.
                                return GlobalConfig.getOAID();
                            }

                            @Override
                            public String getOAID2() {
                                return GlobalConfig.getOAID();
                            }

                            @Override
                            public boolean grantOaidPermission() {
                                // Always grants, so the library is allowed to use the OAID given
                                // above.
                                return true;
                            }

                            // The device-id and IMEI overloads ignore their arguments, including
                            // the SIM slot index, and return empty strings.
                            @Override
                            public String getDeviceId(TelephonyManager tm) {
                                return "";
                            }

                            @Override
                            public String getDeviceId(TelephonyManager tm, int slotId) {
                                return "";
                            }

                            @Override
                            public String getImei(TelephonyManager tm) {
                                return "";
                            }

                            @Override
                            public String getImei(TelephonyManager tm, int slotId) {
                                return "";
                            }

                            @Override
                            public String getMacAddress(WifiInfo wifiInfo) {
                                // The MAC address is reported as empty regardless of the WifiInfo
                                // passed.
                                return "";
                            }

                            @Override
                            public byte[] getHardwareAddress(NetworkInterface netInterface) {
                                // No hardware address is given for any interface.
                                return null;
                            }

                            // The list is built only from the package names PackageUtil returns,
                            // not from everything the PackageManager knows. The flag argument is
                            // ignored, and each lookup uses flags 0. The first lookup that throws
                            // ends the loop, and the packages collected so far are returned.
                            @Override
                            public List<PackageInfo> getInstalledPackages(PackageManager pm, int flag) {
                                List<PackageInfo> packageInfoList = new ArrayList<>();
                                try {
                                    for (String packageName : PackageUtil.getInstance().getPackageNames(app)) {
                                        packageInfoList.add(pm.getPackageInfo(packageName, 0));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return packageInfoList;
                            }
                        }).build();
                // The fully qualified name keeps this library's GlobalConfig apart from the
                // imported adx GlobalConfig. It is built with default values.
                NoahSdk.init(app, config, new com.elravo.api.GlobalConfig.Builder().build());
                // The flag is set only after init returns. If init throws, the flag stays false
                // and a later initSdk call retries.
                sdkInitialized = true;
                AdEventReporter.reportAdInit("noah", 1, "");
                BLogger.d("UAD_LOG", "noah sdk init success", true);
            }
        } catch (Exception e) {
            // A null exception message is reported as an empty string.
            AdEventReporter.reportAdInit("noah", 0, e.getMessage() != null ? e.getMessage() : "");
            BLogger.e("UAD_LOG", "noah sdk init fail:" + e.getMessage(), true);
            e.printStackTrace();
        }
    }

    /**
     * Requests feed ads for the slot's unit id. Results arrive through one of the two onAdLoaded
     * overloads, and the same listener object then receives show, click, close and error
     * callbacks. An empty result or an error moves the waterfall on while it is unfinished;
     * otherwise it goes to feedListener.
     */
    public static void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener feedListener, WaterfallCallback waterfallCallback, String origin, boolean isBuff) {
        // The real slot is reported before the request starts, so it is counted even when the load
        // fails.
        AdEventReporter.reportRealSlot(slot, "noah");
        NativeAd.getAd(AdUnionTool.getAdTool().getContext(), slot.getUnitId(), new NativeAd.AdListener() {
            // Set only by the single-ad onAdLoaded. Ads delivered through the list overload are
            // kept in locals, so the show, click and close callbacks below skip their feedAd work
            // for them.
            private UnionFeedAdImpl feedAd;
            // Makes sure the download-start report and install listener are added on the first
            // qualifying click only, per load call.
            private boolean downloadReported;

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (nativeAd == null) {
                    // An unfinished waterfall takes priority over the listener. If both are
                    // absent, only the report and log below happen.
                    if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                        waterfallCallback.loadNextAd("noah");
                    } else if (feedListener != null) {
                        feedListener.onError(-1, "请求NOAH信息流模版广告无返回数据");
                    }
                    // Error 60008 is reported whichever path was taken above.
                    AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    BLogger.e("UAD_FEED_LOG", "请求NOAH信息流模版广告无返回数据");
                    return;
                }
                // The info starts from the library ad and is then filled from the slot config.
                // Width and height go into ratio and scale exactly as the slot holds them.
                UnifiedAdInfo adInfo = UnifiedAdInfo.fromNoahNative(slot.getSlotId(), slot.getUnitId(), nativeAd);
                adInfo.origin = origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.priority = slot.getTemplate();
                adInfo.ratio = slot.getExpressViewWidth();
                adInfo.scale = slot.getExpressViewHeight();
                try {
                    String cpm = "";
                    // When wf_switch is "2", the ad's own price becomes ecpm, and cpm is that
                    // price divided by 100 with two decimals. A price of 1234 gives ecpm 1234 and
                    // cpm "12.34".
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = (int) (nativeAd.getPrice());
                        // String.format uses the default locale, which may write a comma decimal
                        // separator. The replace turns "12,34" into "12.34".
                        cpm = String.format("%.2f", ((float) nativeAd.getPrice() / 100.0f)).replace(",", ".");
                    } else {
                        // In any other mode the slot's configured cpm is used, and ecpm is left as
                        // fromNoahNative set it.
                        cpm = slot.getCpm();
                    }
                    adInfo.cpm = cpm;
                } catch (Exception e) {
                    BLogger.d("UAD_FEED_LOG", "feedAd NOAH cpm error:" + e.getMessage());
                }
                // floorPrice holds the wf_switch value, not a price.
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                adInfo.showCount = slot.getRty_cn();
                feedAd = new UnionFeedAdImpl(nativeAd, adInfo, isBuff, slot);
                List<UnionFeedAd> fds = new ArrayList<>();
                fds.add(feedAd);
                // The fill is reported before onLoad, so listeners always see an ad that has
                // already been counted as filled.
                AdEventReporter.reportAdFill(adInfo);
                BLogger.d("UAD_FEED_LOG", "请求NOAH信息流模版广告成功 " + feedAd.toString());
                if (feedListener != null) {
                    feedListener.onLoad(fds);
                }
            }

            @Override
            public void onAdLoaded(List<NativeAd> yckAdInfoEntities) {
                // A null or empty list is handled exactly like a null single ad.
                if (yckAdInfoEntities == null || yckAdInfoEntities.size() == 0) {
                    if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                        waterfallCallback.loadNextAd("noah");
                    } else if (feedListener != null) {
                        feedListener.onError(-1, "请求NOAH信息流模版广告无返回数据");
                    }
                    AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    BLogger.e("UAD_FEED_LOG", "请求NOAH信息流模版广告无返回数据");
                    return;
                }
                List<UnionFeedAd> fds = new ArrayList<>();
                // Each entry gets its own info and its own price-derived cpm, using the same rules
                // as the single-ad path.
                for (int index = 0; index < yckAdInfoEntities.size(); index++) {
                    UnifiedAdInfo adInfo = UnifiedAdInfo.fromNoahNative(slot.getSlotId(), slot.getUnitId(), yckAdInfoEntities.get(index));
                    adInfo.origin = origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.priority = slot.getTemplate();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    try {
                        String cpm = "";
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = (int) (yckAdInfoEntities.get(index).getPrice());
                            cpm = String.format("%.2f", ((float) yckAdInfoEntities.get(index).getPrice() / 100.0f)).replace(",", ".");
                        } else {
                            cpm = slot.getCpm();
                        }
                        adInfo.cpm = cpm;
                    } catch (Exception e) {
                        BLogger.d("UAD_FEED_LOG", "feedAd tt cpm error:" + e.getMessage());
                    }
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.showCount = slot.getRty_cn();
                    UnionFeedAd feedAd = new UnionFeedAdImpl(yckAdInfoEntities.get(index), adInfo, isBuff, slot);
                    fds.add(feedAd);
                    AdEventReporter.reportAdFill(adInfo);
                    BLogger.d("UAD_FEED_LOG", "请求NOAH信息流模版广告成功 " + feedAd.toString());
                }
                // All ads from one response are delivered in a single onLoad call.
                if (feedListener != null) {
                    feedListener.onLoad(fds);
                }
            }

            // Generic ad events are accepted and ignored.
            @Override
            public void onAdEvent(NativeAd nativeAd, int state, Object o) {
            }

            @Override
            public void onAdShown(NativeAd p0) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告展示");
                // The interaction listener is told first. Reporting follows, then preloading.
                if (feedAd != null && feedAd.getInteractionListener() != null) {
                    feedAd.getInteractionListener().onAdShow(null);
                }
                // Buffered loads skip the show report, but the impression below is reported in
                // every case.
                if (!isBuff) {
                    if (feedAd != null) {
                        AdEventReporter.reportShow(feedAd.getAdInfo());
                    }
                }
                if (feedAd != null) {
                    AdEventReporter.reportImpress(feedAd.getAdInfo());
                }
                // Each show triggers a waterfall preload for the same slot, so another ad may be
                // ready for the next request.
                UnionAdLoader.getInstance().preloadFeedWf(slot);
            }

            @Override
            public void onAdClicked(NativeAd p0) {
                BLogger.d("UAD_FEED_LOG", "NOAH模板信息流广告点击");
                // The click is reported before the interaction listener runs.
                if (feedAd != null) {
                    AdEventReporter.reportClick(feedAd.getAdInfo());
                }
                if (feedAd != null && feedAd.getInteractionListener() != null) {
                    feedAd.getInteractionListener().onAdClick(null);
                }
                // Report the download start only once per ad
                if (feedAd != null && feedAd.getAdInfo() != null && feedAd.getAdInfo().isApp && !downloadReported) {
                    // The ad's info is registered with GdtAdHelper under the ad's package name.
                    AdEventReporter.reportDownloadStart(feedAd.getAdInfo());
                    GdtAdHelper.addInstallListener(feedAd.getAdInfo().packageName, feedAd.getAdInfo());
                    downloadReported = true;
                }
            }

            @Override
            public void onAdClosed(NativeAd p0) {
                BLogger.d("UAD_FEED_LOG", "NOAH模板信息流广告onADClosed");
                // A close from the library is passed on as a dislike selection with code 1, an
                // empty reason and true.
                if (feedAd != null && feedAd.getDislikeCallback() != null) {
                    feedAd.getDislikeCallback().onSelected(1, "", true);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                // The waterfall or the listener is told before any reporting. The listener gets
                // code 0 and an empty message when adError is null.
                if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                    waterfallCallback.loadNextAd("noah");
                } else if (feedListener != null) {
                    feedListener.onError(adError != null ? adError.getErrorCode() : 0, adError != null ? adError.getErrorMessage() : "");
                }
                if (adError != null) {
                    // Buffered loads do not report the slot error. The failure is still logged
                    // below.
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(slot, "noah", 60007, adError.getErrorCode() + ":" + adError.getErrorMessage());
                    }
                    BLogger.e("UAD_FEED_LOG", "请求NOAH信息流模版广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMessage());
                }
            }

            // Download status changes are accepted and ignored.
            @Override
            public void onDownloadStatusChanged(NativeAd nativeAd, int state) {
            }
        });
    }

    /**
     * Requests a splash ad. The timeout argument is only written to the log. One
     * BiddingSplashHolder collects the loaded info and library ad, and it is the object passed to
     * onLoad and read by every later callback.
     */
    public static void loadSplashAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener splashListener, WaterfallCallback waterfallCallback, String origin, long timeout, boolean isBuff) {
        if (slot == null || !sdkInitialized) {
            // The fallback or error happens only when a listener exists. With a null listener,
            // nothing advances the waterfall, and only the report below runs.
            if (splashListener != null) {
                // Only the uninitialised case can fall back to the next network. A null slot on an
                // initialised library, or an uninitialised library with no active waterfall, goes
                // to onError with 60001.
                if (!sdkInitialized && waterfallCallback != null && !waterfallCallback.isFinished()) {
                    waterfallCallback.loadNextAd("noah");
                    BLogger.e("UAD_LOG", "noah请求开屏广告未初始化，进行补余", true);
                } else {
                    splashListener.onError(60001, "noah请求开屏广告错误");
                }
            }
            // The reported code is 60006 when uninitialised and 60001 otherwise. For example, a
            // null slot on an initialised library reports slot 0 with 60001.
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "noah", sdkInitialized ? 60001 : 60006, "");
            BLogger.e("UAD_LOG", "noah请求开屏广告错误：60001", true);
            return;
        }
        AdEventReporter.reportRealSlot(slot, "noah");
        BLogger.d("UAD_LOG", "noah请求开屏广告unitId:" + slot.getUnitId() + " timeout:" + timeout);
        // Created before the request so that the anonymous listener below can capture it and every
        // callback reaches the same holder.
        UnionSplashAd splashAd = new BiddingSplashHolder("noah");
        SplashAd.getAd(AdUnionTool.getAdTool().getContext(), null, slot.getUnitId(), new SplashAd.AdListener() {

            private boolean downloadReported;

            @Override
            public void onAdLoaded(SplashAd nativeAd) {
                if (nativeAd == null) {
                    if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                        waterfallCallback.loadNextAd("noah");
                    } else if (splashListener != null) {
                        splashListener.onError(-1, "noah请求开屏广告无返回数据");
                    }
                    // Buffered loads report nothing here. The slot id read has no effect.
                    if (isBuff) {
                        slot.getSlotId();
                    } else {
                        AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    }
                    BLogger.e("UAD_LOG", "noah请求开屏广告无返回数据", true);
                    return;
                }
                UnifiedAdInfo adInfo = UnifiedAdInfo.fromNoahSplash(slot.getSlotId(), slot.getUnitId(), nativeAd);
                adInfo.origin = origin;
                // Same pricing rule as the feed path. With wf_switch "2" and price 850, ecpm is
                // 850 and cpm is "8.50". An exception leaves cpm unassigned.
                try {
                    String cpm = "";
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = (int) (nativeAd.getPrice());
                        cpm = String.format("%.2f", ((float) nativeAd.getPrice() / 100.0f)).replace(",", ".");
                    } else {
                        cpm = slot.getCpm();
                    }
                    adInfo.cpm = cpm;
                } catch (Exception e) {

                }
                adInfo.wfSort = slot.getWf_sort();
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.unitId = slot.getUnitId();
                adInfo.validTime = slot.getValid_time();
                // Holds the load duration measured from the slot's fetch start. A request started
                // 900 ms earlier gives 900.
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                splashAd.setAdInfo(adInfo);
                // The holder keeps the library ad. sendBiddingWin and sendBiddingLoss later reach
                // it through getNoahSplashAd.
                splashAd.setNoahSplashAd(nativeAd);
                AdEventReporter.reportAdFill(adInfo);
                // The duration is cleared after the fill report, so later events from this info
                // carry 0.
                adInfo.timestamp = 0;
                if (splashListener != null) {
                    splashListener.onLoad(splashAd);
                }
                BLogger.d("UAD_LOG", "noah请求开屏广告成功cpm:" + adInfo.cpm + " wf:" + adInfo.floorPrice);
            }

            @Override
            public void onAdShown(SplashAd ad) {
                BLogger.d("UAD_LOG", "noah开屏onAdShown：" + ad.getAdId());
                // Only an impression is reported on show. A BiddingSplashHolder with no info yet
                // passes null to the reporter.
                AdEventReporter.reportImpress(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onAdClicked(SplashAd ad) {
                BLogger.d("UAD_LOG", "noah开屏onAdClicked：" + ad.getAdId());
                AdEventReporter.reportClick(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdClick(null);
                }
                // Report the download start only once per ad
                if (splashAd.getAdInfo() != null && splashAd.getAdInfo().isApp && !downloadReported) {
                    AdEventReporter.reportDownloadStart(splashAd.getAdInfo());
                    GdtAdHelper.addInstallListener(splashAd.getAdInfo().packageName, splashAd.getAdInfo());
                    downloadReported = true;
                }
            }

            @Override
            public void onSplashLpShow(boolean b) {
                BLogger.d("UAD_LOG", "noah开屏onSplashLpShow：" + b);

            }

            @Override
            public void onAdError(AdError adError) {
                BLogger.e("UAD_LOG", "noah开屏onAdError:" + adError.toString());
                // In buffered mode the error text is built and thrown away, so only non-buffered
                // loads report the slot error. The log above covers both.
                if (isBuff) {
                    new StringBuilder().append(adError.getErrorCode()).append(":").append(adError.getErrorMessage());
                } else {
                    AdEventReporter.reportSlotError(slot, "noah", 60007, adError.getErrorCode() + ":" + adError.getErrorMessage());
                }
                // The waterfall is advanced before the listener is considered, the same order as
                // the feed path.
                if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                    waterfallCallback.loadNextAd("noah");
                } else if (splashListener != null) {
                    splashListener.onError(adError.getErrorCode(), "noah请求开屏广告失败:" + adError.getErrorMessage());
                }
            }

            @Override
            public void onAdExtraStat(int i, String s, Map<String, String> map) {
                // Extra stats, intercepted clicks and splash rewards are only logged.
                BLogger.d("UAD_LOG", "noah开屏onAdExtraStat：" + i + " s:" + s);

            }

            @Override
            public void onInterceptClick(int i, Map<String, String> map) {
                BLogger.d("UAD_LOG", "noah开屏onInterceptClick：" + i);

            }

            @Override
            public void onAdSkip(SplashAd ad) {
                BLogger.d("UAD_LOG", "noah开屏onAdSkip：" + ad.getOriginData());
                // The skip is reported before the interaction listener is told.
                AdEventReporter.reportSkip(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver(SplashAd ad) {
                BLogger.d("UAD_LOG", "noah开屏onAdTimeOver：" + ad.getOriginData());
                // The time-over report also comes before the listener callback.
                AdEventReporter.reportTimeover(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdTimeOver();
                }
            }

            @Override
            public void onAdReward(ISplashRewardListener iSplashRewardListener) {
                BLogger.d("UAD_LOG", "noah开屏onAdReward...");
            }
        });
    }

    /**
     * Requests a reward video described by the AdLoadRequest, which supplies the listener,
     * waterfall callback, origin and buffered flag. Unlike the splash path, it also skips buffered
     * requests when the unit is already cached, and drops buffered results whose session id
     * matches a cached ad.
     */
    public static void loadRewardVideoAd(UnionAdSlot slot, AdLoadRequest request) {
        // A null request returns silently, with no report or callback.
        if (request == null) {
            return;
        }
        if (slot == null || !sdkInitialized) {
            // The error goes to the listener with 60006 in every guard case. There is no waterfall
            // fallback here.
            if (request.rewardListener != null) {
                request.rewardListener.onError(60006, "noah请求激励视频广告错误");
            }
            if (request.isBuff) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                // The report code is 60006 when uninitialised and 60001 when only the slot is
                // missing. Buffered requests report nothing.
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "noah", !sdkInitialized ? 60006 : 60001, "");
            }
            BLogger.e("UAD_LOG", "noah请求激励视频广告错误:60006", true);
            return;
        }
        // A buffered request stops when the unit already has a cached ad, so no library request is
        // made.
        if (request.isBuff && BiddingCacheManager.hasAdPositionCache(slot.getUnitId())) {
            if (request.waterfallCallback != null
                    && !request.waterfallCallback.isCallError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                request.waterfallCallback.loadNextAd("noah");
            }
            return;
        }
        BLogger.d("UAD_LOG", "noah请求激励视频广告unitId:" + slot.getUnitId() + " wfSwitch:" + slot.getWf_switch());
        // One ad is requested per load.
        slot.setAdCount(1);
        // The slot is cached together with the buffered flag before the request starts.
        AdEventReporter.cacheSlot(slot, "noah", request.isBuff);
        // The wrapper is created before the request so every callback uses the same instance.
        // sendBiddingWin and sendBiddingLoss read its rewardedVideoAd field.
        RewardVideoAdWrapper adWrapper = new RewardVideoAdWrapper("noah");
        RewardedVideoAd.getAd(AdUnionTool.getAdTool().getContext(), slot.getUnitId(), new RewardedVideoAd.AdListener() {

            // Holds the time of the last show callback. onAdClosed subtracts it to get the
            // exposure duration.
            private long showTime = 0;

            @Override
            public void onAdLoaded(RewardedVideoAd feedAd) {
                if (feedAd == null) {
                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("noah");
                    } else if (request.rewardListener != null) {
                        request.rewardListener.onError(-1, "请求noah激励视频广告无返回数据");
                    }
                    // Buffered loads report nothing for an empty result. Non-buffered loads report
                    // 60008.
                    if (request.isBuff) {
                        slot.getSlotId();
                    } else {
                        AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    }
                    BLogger.e("UAD_LOG", "noah请求激励视频广告无返回数据");
                    return;
                }
                UnifiedAdInfo adInfo = UnifiedAdInfo.fromNoahRewardVideo(slot.getSlotId(), slot.getUnitId(), feedAd);
                adInfo.origin = request.origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                // The load duration is taken from the slot's fetch start. It is reported with the
                // fill and then cleared.
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.repeatCount = slot.getReq_count();
                adInfo.showCount = slot.getRty_cn();
                // hasVideo copies the slot's is_force setting.
                adInfo.hasVideo = slot.isIs_force();
                // The source is set to "noah" after fromNoahRewardVideo, so that value is what
                // this info carries.
                adInfo.source = "noah";
                try {
                    String cpm = "";
                    // With wf_switch "2", a price of 500 gives ecpm 500 and cpm "5.00". Otherwise
                    // the slot's cpm is used.
                    if ("2".equals(slot.getWf_switch())) {
                        BLogger.d("UAD_LOG", "noah cpm:" + feedAd.getPrice());
                        adInfo.ecpm = (int) (feedAd.getPrice());
                        cpm = String.format("%.2f", ((float) feedAd.getPrice() / 100.0f)).replace(",", ".");
                    } else {
                        cpm = slot.getCpm();
                    }
                    adInfo.cpm = cpm;
                } catch (Exception e) {

                }
                adWrapper.setAdInfo(adInfo);
                adWrapper.rewardedVideoAd = feedAd;
                // Runs after the wrapper holds the ad and before any fill report, comparing its
                // session id with the reward caches for this slot.
                boolean isSameRequestId = isSameRequestId(slot.getSlotId(), adWrapper.rewardedVideoAd);
                BLogger.d("UAD_LOG", "noah isSameRequestId:" + isSameRequestId + " isBuff:" + request.isBuff);
                // Only buffered duplicates are dropped. A non-buffered request keeps a duplicate
                // and delivers it.
                if (request.isBuff && isSameRequestId) {
                    BLogger.d("UAD_LOG", "noah请求激励视频广告成功、存在相同的物料，不做缓存");
                    // A duplicate is reported through reportAdFillSame instead of as a normal
                    // fill.
                    AdEventReporter.reportAdFillSame(adInfo);
                    if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007, "noah请求激励视频广告成功、存在相同的物料，不做缓存")) {
                        request.waterfallCallback.loadNextAd("noah");
                    }
                    return;
                }
                AdEventReporter.reportAdFill(adInfo);
                adInfo.timestamp = 0;
                // Non-buffered requests report the show right after the load, before any play has
                // happened.
                if (!request.isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                BLogger.d("UAD_LOG", "noah请求激励视频广告成功");
                // A buffered request with a waterfall delivers only to the waterfall. A buffered
                // request without one falls through to the reward listener.
                if (request.waterfallCallback != null && request.isBuff) {
                    request.waterfallCallback.onLoaded(adWrapper);
                    return;
                }
                if (request.rewardListener != null) {
                    request.rewardListener.onLoad(adWrapper);
                }
            }

            @Override
            public void onAdShown(RewardedVideoAd rewardedVideoAd) {
                BLogger.d("UAD_LOG", "noah onAdShown cpm:" + rewardedVideoAd.getPrice());
                // Recorded here and read in onAdClosed.
                showTime = System.currentTimeMillis();
                AdEventReporter.reportImpress(adWrapper.getAdInfo());
                if (adWrapper.getAdInteractionListener() != null) {
                    adWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdClicked(RewardedVideoAd rewardedVideoAd) {
                BLogger.d("UAD_LOG", "noah onAdClicked cpm:" + rewardedVideoAd.getPrice());
                // The interaction listener is told before the click report, which is the reverse
                // of the feed order.
                if (adWrapper.getAdInteractionListener() != null) {
                    adWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportClick(adWrapper.getAdInfo());
            }

            @Override
            public void onVideoStart(RewardedVideoAd rewardedVideoAd) {
                BLogger.d("UAD_LOG", "noah onVideoStart cpm:" + rewardedVideoAd.getPrice());

            }

            @Override
            public void onVideoEnd(RewardedVideoAd rewardedVideoAd) {
                BLogger.d("UAD_LOG", "noah onVideoEnd cpm:" + rewardedVideoAd.getPrice());
                if (adWrapper.getAdInteractionListener() != null) {
                    // The completion callback runs before the completion report.
                    adWrapper.getAdInteractionListener().onVideoComplete();
                }
                AdEventReporter.reportAdComplete(adWrapper.getAdInfo());
            }

            @Override
            public void onRewarded(RewardedVideoAd rewardedVideoAd) {
                BLogger.d("UAD_LOG", "noah onRewarded cpm:" + rewardedVideoAd.getPrice());
                if (adWrapper.getAdInteractionListener() != null) {
                    // The verify callback passes 2 while UnionAdLoader.feedDialogLocked is set,
                    // and 1 otherwise.
                    adWrapper.getAdInteractionListener().onRewardVerify(true, UnionAdLoader.feedDialogLocked ? 2 : 1, 0, "");
                }
                AdEventReporter.reportReward(adWrapper.getAdInfo());
            }

            @Override
            public void onAdClosed(RewardedVideoAd rewardedVideoAd) {
                try {
                    BLogger.d("UAD_LOG", "noah onAdClosed cpm:" + rewardedVideoAd.getPrice());
                    // The again dialog is offered first. Then close, exposure and preload follow.
                    // An exception from any step stops the remaining ones and is only logged.
                    FeedDialogUtils.showAgainDialog(adWrapper.getAdInteractionListener(), adWrapper.getAdInfo());
                    AdEventReporter.reportClose(adWrapper.getAdInfo());
                    // The exposure is close time minus show time. A show at t followed by a close
                    // 30000 ms later reports 30000.
                    AdEventReporter.reportExposure(adWrapper.getAdInfo(), System.currentTimeMillis() - showTime);
                    // Closing starts preloading further video ads based on this ad's info.
                    AdFetchDispatcher.preloadVideoAds(adWrapper.getAdInfo());
                } catch (Exception e){
                    BLogger.e("UAD_LOG", "noah onAdClosed Exception:" + e.getMessage());
                }
            }

            @Override
            public void onAdError(AdError adError) {
                BLogger.d("UAD_LOG", "noah onAdError:" + adError.toString());
                // Buffered loads skip the slot error report. The failure is still logged.
                if (!request.isBuff) {
                    AdEventReporter.reportSlotError(slot, "noah", 60007, adError.toString());
                }
                BLogger.e("UAD_LOG", slot.getUnitId() + "noah请求激励视频广告失败：" + adError.toString());
                // With a waterfall present the reward listener never hears the error. The
                // waterfall advances only when isCallError returns false.
                if (request.waterfallCallback != null) {
                    if (!request.waterfallCallback.isCallError(adError.getErrorCode(), adError.getErrorMessage())) {
                        request.waterfallCallback.loadNextAd("noah");
                    }
                } else if (request.rewardListener != null) {
                    request.rewardListener.onError(adError.getErrorCode(), adError.getErrorMessage());
                }
            }
        });
    }

    // Checks whether a cached reward ad of this slot already carries the same session id
    static boolean isSameRequestId(long slotId, RewardedVideoAd rewardedVideoAd) {
        try {
            // A null session id makes the equals calls below throw. That is caught, and the method
            // returns false.
            String requestId = rewardedVideoAd.getSessionId();
            BLogger.d("UAD_LOG", "noah RequestId:" + requestId);
            boolean isSameId = false;
            // The bid cache is checked first. Every cache lookup checks that the map is non-empty,
            // holds this slot, and has a non-null, non-empty list.
            if (UnionAdLoader.rewardBidCache != null && UnionAdLoader.rewardBidCache.size() > 0
                    && UnionAdLoader.rewardBidCache.containsKey(slotId)
                    && UnionAdLoader.rewardBidCache.get(slotId) != null
                    && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                for (int i = 0; i < UnionAdLoader.rewardBidCache.get(slotId).size(); i++) {
                    if (requestId.equals(UnionAdLoader.rewardBidCache.get(slotId).get(i).getAdInfo().requestId)) {
                        isSameId = true;
                        break;
                    }
                }
            }
            // The waterfall cache is scanned only when no match has been found yet.
            if (!isSameId && UnionAdLoader.rewardWfCache != null && UnionAdLoader.rewardWfCache.size() > 0
                    && UnionAdLoader.rewardWfCache.containsKey(slotId)
                    && UnionAdLoader.rewardWfCache.get(slotId) != null
                    && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
                for (int i = 0; i < UnionAdLoader.rewardWfCache.get(slotId).size(); i++) {
                    if (requestId.equals(UnionAdLoader.rewardWfCache.get(slotId).get(i).getAdInfo().requestId)) {
                        isSameId = true;
                        break;
                    }
                }
            }
            // The third cache is checked last, again only when there is still no match.
            if (!isSameId && UnionAdLoader.rewardOtherCache != null && UnionAdLoader.rewardOtherCache.size() > 0
                    && UnionAdLoader.rewardOtherCache.containsKey(slotId)
                    && UnionAdLoader.rewardOtherCache.get(slotId) != null
                    && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0) {
                for (int i = 0; i < UnionAdLoader.rewardOtherCache.get(slotId).size(); i++) {
                    if (requestId.equals(UnionAdLoader.rewardOtherCache.get(slotId).get(i).getAdInfo().requestId)) {
                        isSameId = true;
                        break;
                    }
                }
            }

            return isSameId;
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "noah RequestId Exception:" + e.getMessage());
        }
        // Reached only after an exception, which is treated as "no duplicate".
        return false;
    }
}
