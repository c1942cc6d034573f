/*
 * Bridges the GDT ad SDK (com.qq.e) into the union ad layer: it starts the SDK with privacy
 * switches, loads feed, full-screen, draw, interstitial, splash, reward-video and banner ads, and
 * later shows them or reports bidding results to the SDK. Each loader turns the SDK result into a
 * UnifiedAdInfo filled from the UnionAdSlot. It reports fill, show, impression, click and close
 * through AdEventReporter. It then hands the wrapper either to a WaterfallCallback, which may move
 * on to the next network, or to the caller's listener. Static state is shared across calls: appId
 * from a successful start, lastAdShowTime for display durations, and a package map that links
 * download clicks to later install events.
 */
package com.lannevel.union.sdk.adxloader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.AdConstant;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.ReportHandler;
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
import com.lannevel.union.sdk.intercept.ActivityGuard;
import com.lannevel.union.sdk.ad.AdHolder;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.BannerAdImpl;
import com.lannevel.union.sdk.ad.BiddingSplashHolder;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.RewardVideoCallback;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.ad.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.ad.UnionFeedAdImpl;
import com.lannevel.union.sdk.bidding.AdFetchDispatcher;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.BiddingReportHelper;
import com.lannevel.union.sdk.bidding.DuplicateCreativeChecker;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.bidding.WfListProvider;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.utils.ViewUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 广点通广告帮助类
 */
public final class GdtAdHelper {

    /**
     * Written only in onStartSuccess, so it stays null until the SDK has started once. initSdk
     * compares against it to detect an app-id change, and loadRewardVideoAd passes it into the
     * server-side verification custom data.
     */
    private static String appId;
    /**
     * Holds the loader built by the latest loadInfoFlowAd or loadDrawVideoAd call. Each call
     * replaces it, so only the most recent native request stays referenced here.
     */
    private static NativeUnifiedAD nativeUnifiedAd;
    /**
     * Maps a package name to the ad info of an app ad whose download was started from a click. It
     * is created lazily by addInstallListener and drained by handleAppInstalled. A later click on
     * another ad for the same package replaces the earlier entry.
     */
    private static WeakHashMap<String, UnifiedAdInfo> installListenerMap;
    /**
     * Wall-clock millis of the last interstitial open or reward-video show. Close handlers
     * subtract it from the current time to report how long the ad was on screen, and all those
     * listeners share this one value. Example: opened at 10,000 and closed at 18,000 gives a
     * reported 8,000 ms.
     */
    private static long lastAdShowTime = 0L;
    /**
     * Becomes true only after onStartSuccess. A failed start leaves it false, so the next initSdk
     * call tries again.
     */
    private static boolean sdkStarted = false;
    /**
     * Bound to the main looper, so the delayed retry in showInteractionAd runs on the UI thread
     * whatever thread called it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化广点通SDK
     */
    public static void initSdk(Context ctx, String gdtAppId) {
        // The privacy switches are applied on every call, whether or not the SDK is then started.
        // Any exception from the settings or the start request is reported as an init failure with
        // status 0 instead of being thrown.
        try {
            // One flag drives every switch below. When the ADX manager forbids permissions,
            // app-install collection and each listed privacy item are turned off; otherwise all
            // are on.
            boolean isForbidUserInfo = AdTool.getAdTool().getAdxManager().isForbidPerm();
            //gdt sdk 初始化传加显式是否允许app安装列表属性设置
            GlobalSetting.setEnableCollectAppInstallStatus(isForbidUserInfo ? false : true);
            //gdt sdk 初始化传加显式是否允许的各种标准用户隐私
            Map<String, Boolean> agreePrivinfoMap = new HashMap<>();
            // Each key gets the negated flag, so isForbidPerm true yields false for all seven
            // entries. The same map is then passed both as readable-privacy consent and as
            // conversion-optimization info.
            agreePrivinfoMap.put("mac_address", !isForbidUserInfo);
            agreePrivinfoMap.put("android_id",  !isForbidUserInfo);// false表示禁止获取设备信息，下同
            agreePrivinfoMap.put("device_id",  !isForbidUserInfo);
            agreePrivinfoMap.put("hieib",  !isForbidUserInfo);
            agreePrivinfoMap.put("cell_id",  !isForbidUserInfo);
            agreePrivinfoMap.put("mipaddr",  !isForbidUserInfo);
            agreePrivinfoMap.put("wipaddr",  !isForbidUserInfo);
            GlobalSetting.setAgreeReadPrivacyInfo(agreePrivinfoMap);
            GlobalSetting.setConvOptimizeInfo(agreePrivinfoMap); //设置深度转化优化配置
            // Starts the SDK when a non-empty id arrives and no start has succeeded yet, or when
            // an earlier successful start used a different id. Trace: a first call with "A" starts
            // the SDK. After success appId is "A", so a second "A" call skips. A call with "B"
            // restarts because appId no longer matches. Since appId and sdkStarted change only on
            // success, a failed start leaves both untouched and the next call retries.
            if ((!TextUtils.isEmpty(gdtAppId) && !sdkStarted) || (!TextUtils.isEmpty(appId) && !appId.equals(gdtAppId))) {
                /**
                 * sdk初始化部分，初始化包含两个步骤，
                 * 步骤1：GDTAdSdk.initWithoutStart(Context context, String appId)
                 * 步骤2: GDTAdSdk.start(GDTAdSdk.OnStartListener listener)
                 */
                GDTAdSdk.initWithoutStart(ctx, gdtAppId);
                // Starting is asynchronous. The outcome arrives in this listener, and only
                // onStartSuccess updates the shared state.
                GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                    @Override
                    public void onStartFailed(Exception e) {
                        // A null exception message is replaced with an empty string, so the init
                        // report always carries a text field.
                        AdEventReporter.reportAdInit("gdt", 0, e.getMessage() == null ? "" : e.getMessage());
                        BLogger.e("UAD_LOG", "广点通SDK初始化失败", true);
                    }

                    @Override
                    public void onStartSuccess() {
                        // Both fields are written together, after the SDK confirmed the start, so
                        // later initSdk calls compare against the app id that is actually running.
                        sdkStarted = true;
                        appId = gdtAppId;
                        BLogger.d("UAD_LOG", "广点通SDK初始化成功 isForbid:" + isForbidUserInfo, true);
                        AdEventReporter.reportAdInit("gdt", 1, "");
                    }
                });
            }
        } catch (Exception e) {
            // Covers exceptions thrown synchronously by the settings calls, initWithoutStart or
            // start. It reports the same status-0 init failure as onStartFailed.
            AdEventReporter.reportAdInit("gdt", 0, e.getMessage() == null ? "" : e.getMessage());
            BLogger.e("UAD_LOG", "广点通SDK初始化失败", true);
            e.printStackTrace();
        }
    }

    /**
     * 加载模板信息流广告
     * @param slot         广告位
     * @param listener     广告监听
     * @param waterfall    聚合广告辅助类
     */
    public static void loadExpressFeedAd(final UnionAdSlot slot,
                                         final UnionFeedAd.UnionFeedAdListener listener,
                                         final WaterfallCallback waterfall,
                                         final String origin, final boolean isBuff) {
        // With a null slot the error is reported with slot id 0 and code 60001, and nothing is
        // requested from the SDK.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT信息流广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            BLogger.e("UAD_FEED_LOG", "请求GDT信息流广告错误 60001", true);
            return;
        }
        BLogger.d("UAD_FEED_LOG", "请求GDT模板信息流广告 adCount = " + slot.getAdCount());
        // A slot width of 0 falls back to 300. For example, width 0 and height 250 with both
        // AdConstant flags off gives ADSize(300, 250). The global flags override the slot:
        // isAdFullWidth replaces the width with FULL_WIDTH and isAdAutoHeight replaces the height
        // with AUTO_HEIGHT.
        float width = slot.getExpressViewWidth() == 0 ? 300f : slot.getExpressViewWidth();
        AdEventReporter.reportRealSlot(slot, "gdt");
        ADSize size = new ADSize(
                AdConstant.isAdFullWidth ? ADSize.FULL_WIDTH : (int) width,
                AdConstant.isAdAutoHeight ? ADSize.AUTO_HEIGHT : (int) slot.getExpressViewHeight());
        // The SDK is given the current non-ad activity. All results come back through this
        // anonymous listener, whose fields carry state between its callbacks.
        NativeExpressAD expressFeedAD = new NativeExpressAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), size, slot.getUnitId(), new NativeExpressAD.NativeExpressADListener() {

            // adInfo and feedAd are written in onADLoaded and read by the render, exposure, click
            // and close callbacks; with several ads in one list they end up pointing at the last
            // one. handle makes the download-start report and install registration run at most
            // once per listener.
            UnifiedAdInfo adInfo;
            UnionFeedAdImpl feedAd;
            boolean handle = false;

            @Override
            public void onNoAD(AdError adError) {
                BLogger.d("UAD_FEED_LOG", "请求GDT模板信息流广告失败 msg = " + adError.getErrorMsg() + "  code =" + adError.getErrorCode());
                // WfListProvider is told about the failed unit before the code decides where the
                // error goes.
                WfListProvider.getFeedErrorUnitIdList(slot, adError.getErrorCode(), adError.getErrorMsg(), "gdt");
                // An unfinished waterfall absorbs the failure and moves to the next network. The
                // listener sees onError only when there is no waterfall or the waterfall has
                // finished.
                if (waterfall != null && !waterfall.isFinished()) {
                    waterfall.loadNextAd("gdt");
                } else {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }
                // Buffered (isBuff) loads skip the slot-error report. The waterfall and listener
                // handling above is the same either way.
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }
                BLogger.e("UAD_FEED_LOG", "请求GDT模板信息流广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // A null or empty list is handled like a no-fill: the waterfall advances or the
                // listener gets error -1, a 60008 ad-error is reported, and onLoad is never
                // called.
                if (list == null || list.size() == 0) {
                    if (waterfall != null && !waterfall.isFinished()) {
                        waterfall.loadNextAd("gdt");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求GDT模板信息流广告无返回数据");
                        }
                    }
                    AdEventReporter.reportAdError(slot.getSlotId(), "gdt", 60008, "");
                    BLogger.e("UAD_FEED_LOG", "请求GDT模板信息流广告无返回数据");
                    return;
                }
                BLogger.d("UAD_FEED_LOG", "gdt fetchExpressFeedAd onADLoaded list.size:" + list.size());
                List<UnionFeedAd> adList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each returned view gets its own wrapper and info record. The record starts
                    // from the slot id, unit id and view, then copies display, priority and
                    // waterfall settings from the slot.
                    feedAd = new UnionFeedAdImpl(list.get(i));
                    adInfo = UnifiedAdInfo.fromGdtExpress(slot.getSlotId(), slot.getUnitId(), list.get(i), false);
                    adInfo.origin = origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.priority = slot.getTemplate();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    try {
                        // With wf_switch "2", which this class's logs label as bidding, the price
                        // comes from the ad itself. The ecpm and its level are stored, and cpm is
                        // the ecpm divided by 100 with two decimals, so 1225 becomes "12.25". In
                        // locales that write decimals with a comma, String.format yields "12,25"
                        // and the replace restores the dot. Other modes take the fixed cpm from
                        // the slot, and a failure here is only logged.
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = feedAd.getGdtExpressFeedAd().getECPM();
                            adInfo.ecpmLevel = feedAd.getGdtExpressFeedAd().getECPMLevel();
                            String cpm = String.format("%.2f", feedAd.getGdtExpressFeedAd().getECPM() / 100f);
                            adInfo.cpm = cpm.replace(",", ".");
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception e1) {
                        BLogger.e("UAD_FEED_LOG", "feedAd gdt cpm error:" + e1.getMessage());
                    }
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.showCount = slot.getRty_cn();
                    // Without a listener the wrapper is neither attached to its info nor
                    // collected, yet the fill is still reported for every ad.
                    if (listener != null) {
                        feedAd.setAdInfo(adInfo);
                        adList.add(feedAd);
                    }
                    AdEventReporter.reportAdFill(adInfo);
                    BLogger.d("UAD_FEED_LOG", "请求GDT模板信息流广告成功 " + feedAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(adList);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告onRenderSuccess");
                // After rendering, the record is rebuilt by fillFromGdtExpress from the rendered
                // view. The slot fields and the price are then applied again, using the same
                // wf_switch rule as onADLoaded. showCount is not set again here.
                adInfo = UnifiedAdInfo.fillFromGdtExpress(adInfo, adView);
                adInfo.origin = origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.priority = slot.getTemplate();
                adInfo.ratio = slot.getExpressViewWidth();
                adInfo.scale = slot.getExpressViewHeight();
                try {
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = feedAd.getGdtExpressFeedAd().getECPM();
                        adInfo.ecpmLevel = feedAd.getGdtExpressFeedAd().getECPMLevel();
                        String cpm = String.format("%.2f", feedAd.getGdtExpressFeedAd().getECPM() / 100f);
                        adInfo.cpm = cpm.replace(",", ".");
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e1) {
                    BLogger.e("UAD_FEED_LOG", "feedAd gdt的cpm error:" + e1.getMessage());
                }
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告展示");
                // The user-facing onAdShow is forwarded first. source is set to "gdt" before the
                // reports, so they carry it. Buffered loads skip reportShow but still report the
                // impression, and every exposure asks UnionAdLoader to preload the next feed
                // waterfall for this slot.
                if (feedAd != null && feedAd.getInteractionListener() != null) {
                    feedAd.getInteractionListener().onAdShow(adView);
                }
                if (adInfo != null){
                    adInfo.source = "gdt";
                }
                if(!isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                AdEventReporter.reportImpress(adInfo);
                UnionAdLoader.getInstance().preloadFeedWf(slot);
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告点击");
                if (feedAd != null && feedAd.getInteractionListener() != null) {
                    feedAd.getInteractionListener().onAdClick(adView);
                }
                AdEventReporter.reportClick(adInfo);
                // Only the first click on an app ad reports download start and registers the
                // package for the install report. The handle flag blocks repeats from later
                // clicks.
                if(adInfo != null && adInfo.isApp && !handle){
                    AdEventReporter.reportDownloadStart(adInfo);
                    GdtAdHelper.addInstallListener(adInfo.packageName, adInfo);
                    handle = true;
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告onADClosed");
                // Closing dismisses any open feed dialog and forwards to the dislike callback with
                // the fixed values 1, "" and true.
                FeedDialogUtils.dismissFeedDialog();
                if (feedAd != null && feedAd.getDislikeCallback() != null) {
                    feedAd.getDislikeCallback().onSelected(1, "", true);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }
        });
        expressFeedAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        // Requests a count of 1; everything else happens in the listener above.
        expressFeedAD.loadAD(1);
    }

    /**
     * 加载广点通全屏信息流广告
     * @param slot         广告位
     * @param adRequest    广告请求实体
     */
    public static void loadFullScreenFeedAd(final UnionAdSlot slot,
                                            final AdLoadRequest adRequest) {
        // A null request returns silently because every outcome is delivered through it. A null
        // slot is reported through the request's fullScreenListener.
        if (adRequest == null) return;
        if (slot == null) {
            if (adRequest.fullScreenListener != null) {
                adRequest.fullScreenListener.onError(60001, "请求GDT全屏信息流广告错误");
            }
            // The 60001 ad-error report is skipped for buffered requests. The reported slot id is
            // always 0 here, since slot is null.
            if (!adRequest.isBuff) {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            }
            BLogger.e("UAD_LOG", "请求GDT全屏信息流广告错误 60001", true);
            return;
        }
        // cacheSlot records the slot for this network and buffering mode before the SDK request is
        // made.
        AdEventReporter.cacheSlot(slot, "gdt", adRequest.isBuff);
        // The holder exists before the SDK object, so the listener can fill it on load and later
        // read its render callback and interaction listener.
        final AdHolder adHolder = new AdHolder(null, "gdt");

        // Here a zero slot width falls back to the screen width in dp, not the fixed 300 used by
        // loadExpressFeedAd. On a 360 dp screen the request width becomes 360 unless isAdFullWidth
        // is set.
        float width = slot.getExpressViewWidth() == 0 ? UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext()) : slot.getExpressViewWidth();
        int adWidth = AdConstant.isAdFullWidth ? ADSize.FULL_WIDTH : (int) width;
        int adHeight = AdConstant.isAdAutoHeight ? ADSize.AUTO_HEIGHT : (int) slot.getExpressViewHeight();
        BLogger.d("UAD_FEED_LOG", "请求gdt信息流广告 unitId = " + slot.getUnitId() + " expressViewWidth=" + width);
        ADSize size = new ADSize(adWidth, adHeight);
        NativeExpressAD expressFeedAD = new NativeExpressAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), size, slot.getUnitId(), new NativeExpressAD.NativeExpressADListener() {
            private boolean handle = false;

            @Override
            public void onNoAD(AdError adError) {
                try {
                    BLogger.e("UAD_FEED_LOG", "请求GDT模板信息流广告失败 msg" + adError.getErrorCode() + " : " + adError.getErrorMsg() + " isBuff:" + adRequest.isBuff, !adRequest.isBuff);
                    if (!adRequest.isBuff) {
                        AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }

                    // With a waterfall, loadNextAd is called only when isCallError returns false
                    // for this error; without one, the full-screen listener gets the error. The
                    // whole block is wrapped, so exceptions from reporting or callbacks are
                    // swallowed.
                    if (adRequest.waterfallCallback != null) {
                        if (!adRequest.waterfallCallback.isCallError(adError.getErrorCode(), adError.getErrorMsg())) {
                            adRequest.waterfallCallback.loadNextAd("gdt");
                        }
                    } else {
                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onError(adError.getErrorCode(),
                                    adError.getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (adRequest == null) {
                    return;
                }
                if (list == null || list.size() == 0) {
                    if (adRequest.waterfallCallback != null) {
                        if (!adRequest.waterfallCallback.isCallError(-1,
                                "请求GDT模板信息流广告无返回数据")) {
                            adRequest.waterfallCallback.loadNextAd("gdt");
                        }
                    } else {
                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onError(-1,
                                    "请求GDT模板信息流广告无返回数据");
                        }
                    }
                    AdEventReporter.reportAdError(slot.getSlotId(), "gdt", 60008, "");
                    BLogger.e("UAD_FEED_LOG", "请求GDT模板信息流广告无返回数据");
                    return;
                }

                // Only the first returned view is used. The info is built in full-screen mode,
                // with true as the last argument, and extended with session, retry-count and force
                // fields from the slot.
                UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtExpress(slot.getSlotId(), slot.getUnitId(), list.get(0), true);
                adInfo.origin = adRequest.origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                try {
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = list.get(0).getECPM();
                        adInfo.ecpmLevel = list.get(0).getECPMLevel();
                        String cpm = String.format("%.2f", list.get(0).getECPM() / 100f);
                        adInfo.cpm = cpm.replace(",", ".");
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e1) {
                }
                adInfo.validTime = slot.getValid_time();
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                // secondaryPrice is fixed at "1" for this load path.
                adInfo.secondaryPrice = "1";
                adInfo.sessionKey = slot.getAd_online_staus();
                // Load latency in ms from the slot's fetch start: started at 1,000 and loaded at
                // 1,450 gives 450. The fill report carries it. On the non-duplicate path it is
                // then cleared to 0, so later reports that reuse the record carry 0.
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.repeatCount = slot.getReq_count();
                adInfo.showCount =  slot.getRty_cn();
                adInfo.hasVideo = slot.isIs_force();
                adHolder.setAdInfo(adInfo);
                // The view is stored on the holder because the win and loss notifications later
                // reach it through expressFeedAd, and the duplicate check reads it from there too.
                adHolder.expressFeedAd = list.get(0);

                // A repeated creative only matters for buffered requests. It is reported as a same
                // fill, the next network is tried when the waterfall accepts error 60007, and the
                // holder is never delivered. For live requests a duplicate is delivered as usual.
                boolean isSameContent = DuplicateCreativeChecker.isDuplicateFullScreenAd(slot.getSlotId(), adHolder.expressFeedAd);
                if (adRequest.isBuff && isSameContent) {
                    BLogger.d("UAD_FEED_LOG", "请求GDT信息流视频广告成功、存在相同的物料，不做缓存");
                    AdEventReporter.reportAdFillSame(adInfo);
                    if (adRequest.waterfallCallback != null) {
                        if (!adRequest.waterfallCallback.isCallError(60007, "请求GDT信息流视频广告成功、存在相同的物料，不做缓存")) {
                            adRequest.waterfallCallback.loadNextAd("gdt");
                        }
                    }
                } else {
                    // Fill is reported, and for live requests show as well. A buffered request
                    // with a waterfall hands the holder to waterfallCallback.onLoaded. Every other
                    // case goes to fullScreenListener.onLoad, so a live request with a waterfall
                    // still lands on the listener.
                    AdEventReporter.reportAdFill(adInfo);
                    adInfo.timestamp = 0;
                    if (!adRequest.isBuff) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("UAD_FEED_LOG", "请求gdt信息流视频广告成功:" + adInfo.cpm);
                    if (adRequest.waterfallCallback != null && adRequest.isBuff) {
                        adRequest.waterfallCallback.onLoaded(adHolder);
                    } else {
                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onLoad(adHolder);
                        }
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告onRenderFail");
                // The render outcome is forwarded only if a render callback has been attached to
                // the holder since loading; otherwise it is just logged.
                if (adHolder.renderCallback != null) {
                    adHolder.renderCallback.onRenderFail("gdt onRenderFail");
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告onRenderSuccess");
                if (adHolder.renderCallback != null) {
                    adHolder.renderCallback.onRenderSuccess();
                }
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告展示");
                // createTime marks the exposure moment on the holder. Buffered holders skip
                // reportShow, but every exposure reports an impression and calls
                // ActivityGuard.prepare with the ad's package name before notifying the
                // interaction listener.
                adHolder.createTime = System.currentTimeMillis();
                if (adHolder.getAdInfo() != null) {
                    adHolder.getAdInfo().source = "gdt";
                }
                if(!adRequest.isBuff) {
                    AdEventReporter.reportShow(adHolder.getAdInfo());
                }
                AdEventReporter.reportImpress(adHolder.getAdInfo());
                if (adHolder != null && adHolder.getAdInfo() != null) {
                    ActivityGuard.prepare(adHolder.getAdInfo().packageName);
                }
                if (adHolder != null && adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告点击");
                if (adHolder != null && adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportClick(adHolder.getAdInfo());
                if (adHolder.getAdInfo() != null && adHolder.getAdInfo().isApp && !handle) {
                    AdEventReporter.reportDownloadStart(adHolder.getAdInfo());
                    GdtAdHelper.addInstallListener(adHolder.getAdInfo().packageName, adHolder.getAdInfo());
                    handle = true;
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告onADClosed");
                FeedDialogUtils.dismissFeedDialog();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                BLogger.d("UAD_FEED_LOG", "广点通模板信息流广告onADLeftApplication");
            }
        });
        // The video plays with sound, and one ad is requested.
        expressFeedAD.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
        expressFeedAD.loadAD(1);
    }

    /**
     * 加载原生信息流广告
     * @param slot         广告位
     * @param listener     广告监听
     * @param waterfall    聚合广告辅助类
     */
    public static void loadInfoFlowAd(final UnionAdSlot slot,
                                      final UnionFeedAd.UnionFeedAdListener listener,
                                      final WaterfallCallback waterfall,
                                      final String origin) {
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT信息流广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            BLogger.e("UAD_LOG", "请求GDT信息流广告错误 60001", true);
            return;
        }
        BLogger.d("UAD_LOG", "请求GDT信息流广告 adCount = " + slot.getAdCount());
        AdEventReporter.reportRealSlot(slot, "gdt");
        // The native loader is kept in the static nativeUnifiedAd, replacing the previous one, and
        // loads slot.getAdCount() ads. Unlike the express path, an empty list goes straight to the
        // listener without advancing the waterfall, and the price is always the slot's cpm.
        nativeUnifiedAd = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list == null || list.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1,
                                "请求GDT信息流广告无返回数据");
                    }
                    AdEventReporter.reportAdError(slot.getSlotId(), "gdt", 60008, "");
                    BLogger.e("UAD_LOG", "请求GDT信息流广告无返回数据");
                    return;
                }
                BLogger.d("GDTHelper", "list.size()" + list.size());
                List<UnionFeedAd> adList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each record copies display and waterfall fields from the slot. The wrapper
                    // receives the record in its constructor, so it is attached even without a
                    // listener, though it is only collected when a listener exists.
                    UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtFeed(slot.getSlotId(), slot.getUnitId(), list.get(i));
                    adInfo.origin = origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.priority = slot.getTemplate();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    adInfo.showCount = slot.getRty_cn();
                    adInfo.cpm = slot.getCpm();
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    UnionFeedAdImpl feedAd = new UnionFeedAdImpl(list.get(i), adInfo);
                    if (listener != null) {
                        adList.add(feedAd);
                    }
                    AdEventReporter.reportAdFill(adInfo);
                    BLogger.d("UAD_LOG", "请求GDT信息流广告成功 " + feedAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(adList);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                BLogger.d("UAD_FEED_LOG_DWF", slot.getSlotId() + " gdt onNoAD:" + adError.getErrorCode() + " msg:" + adError.getErrorMsg());
                // Failures go through WfListProvider, then either advance an unfinished waterfall
                // or reach the listener. The slot error is always reported, since this method has
                // no buffering flag.
                WfListProvider.getFeedErrorUnitIdList(slot, adError.getErrorCode(), adError.getErrorMsg(), "gdt");
                if (waterfall != null && !waterfall.isFinished()) {
                    waterfall.loadNextAd("gdt");
                } else {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }
                AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                BLogger.e("UAD_LOG", "请求GDT信息流广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
            }
        });
        nativeUnifiedAd.loadData(slot.getAdCount());
    }

    /**
     * 加载draw视频广告
     * @param slot        广告位
     * @param waterfall   聚合广告辅助类
     * @param listener    广告监听
     * @param origin      广告来源标识
     */
    public static void loadDrawVideoAd(final UnionAdSlot slot,
                                       final WaterfallCallback waterfall,
                                       final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                                       final String origin,
                                       final boolean isBuff) {
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT draw广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            BLogger.e("UAD_LOG", "请求GDT draw广告错误 60001", true);
            return;
        }
        BLogger.d("UAD_LOG", "请求GDT draw广告 adCount = " + slot.getAdCount());
        AdEventReporter.reportRealSlot(slot, "gdt");
        // Shares the static nativeUnifiedAd with loadInfoFlowAd, and this call's loader replaces
        // any earlier one. Failures skip WfListProvider but otherwise follow the
        // waterfall-or-listener rule, and buffered loads skip the error reports.
        nativeUnifiedAd = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (waterfall != null && !waterfall.isFinished()) {
                    waterfall.loadNextAd("gdt");
                } else {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }
                BLogger.e("UAD_LOG", "请求GDT信息流广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list == null || list.size() == 0) {
                    if (waterfall != null && !waterfall.isFinished()) {
                        waterfall.loadNextAd("gdt");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求GDT draw广告无返回数据");
                        }
                    }
                    if (!isBuff) {
                        AdEventReporter.reportAdError(slot.getSlotId(), "gdt", 60008, "");
                    }
                    BLogger.e("UAD_LOG", "请求GDT draw广告无返回数据");
                    return;
                }
                BLogger.d("GDTHelper", "list.size()" + list.size());
                List<UnionDrawVideoAd> adList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Besides the slot fields, the draw record stores the screen type as position,
                    // and the wrapper also gets the slot and its scene. Unlike the feed paths,
                    // every ad is collected even without a listener.
                    UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtDraw(slot.getSlotId(), slot.getUnitId(), list.get(i));
                    adInfo.origin = origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    adInfo.position = slot.getScreenType();
                    adInfo.priority = slot.getTemplate();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    adInfo.cpm = slot.getCpm();
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    // Latency since the fetch start is attached only for the fill report, then
                    // reset to 0.
                    adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    UnionDrawVideoAdImpl drawAd = new UnionDrawVideoAdImpl(list.get(i), adInfo, slot.getScene(), slot);
                    adList.add(drawAd);
                    AdEventReporter.reportAdFill(adInfo);
                    adInfo.timestamp = 0;
                    BLogger.d("UAD_LOG", "请求GDT信息流广告成功 " + drawAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(adList);
                }
            }
        });
        nativeUnifiedAd.loadData(slot.getAdCount());
    }

    /**
     * 加载插屏1.0广告
     * @param slot  广告位
     * @param waterfall   聚合广告辅助类
     * @param listener    广告监听
     * @param origin      广告来源标识
     */
    public static void loadInteractionAd(final UnionAdSlot slot,
                                         final UnionInteractionAd.UnionInteractionAdListener listener,
                                         final WaterfallCallback waterfall,
                                         final String origin,
                                         final boolean isBuff) {
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT插屏1.0广告错误");
            }
            if (!isBuff) {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            }
            BLogger.e("UAD_LOG", "请求GDT插屏1.0广告错误 60001");
            return;
        }
        AdEventReporter.reportRealSlot(slot, "gdt");
        // The wrapper is created first and gets the SDK object before loading, because
        // onRenderSuccess reads the interstitial back through
        // interactionAd.getUnifiedInterstitialAD.
        final UnionInteractionAd interactionAd = new InteractionAdImpl("gdt");

        UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new UnifiedInterstitialADListener() {

            private boolean handle = false;

            boolean isClosed = false;

            @Override
            public void onADReceive() {
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                try {
                    BLogger.e("UAD_LOG", "请求GDT插屏1.0广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg() + " isBuff:" + isBuff + " unitId=" + slot.getUnitId());
                    // Buffered loads skip the slot-error report. Exceptions thrown in this handler
                    // are swallowed.
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }

                    if (waterfall != null && !waterfall.isFinished()) {
                        waterfall.loadNextAd("gdt");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }

                } catch (Exception e1) {
                }
            }

            @Override
            public void onADExposure() {
                AdEventReporter.reportImpress(interactionAd.getAdInfo());
            }

            @Override
            public void onADClicked() {
                if (interactionAd.getInteractionListener() != null) {
                    interactionAd.getInteractionListener().onAdClick(null);
                }

                AdEventReporter.reportClick(interactionAd.getAdInfo());
                if(interactionAd.getAdInfo() != null && interactionAd.getAdInfo().isApp && !handle){
                    AdEventReporter.reportDownloadStart(interactionAd.getAdInfo());
                    GdtAdHelper.addInstallListener(interactionAd.getAdInfo().packageName, interactionAd.getAdInfo());
                    handle = true;
                }
            }

            @Override
            public void onADClosed() {
                try {
                    if (interactionAd.getInteractionListener() != null) {
                        interactionAd.getInteractionListener().onAdClose();
                    }
                    // Display time is measured from the shared lastAdShowTime written in
                    // onADOpened: opened at 20,000 and closed at 26,500 reports 6,500 ms. Close is
                    // then reported and the next interstitial waterfall for this slot is
                    // preloaded. Exceptions here are swallowed.
                    long lastShowTimestamp = System.currentTimeMillis() - GdtAdHelper.lastAdShowTime;
                    AdEventReporter.reportExposure(interactionAd.getAdInfo(), lastShowTimestamp);
                    AdEventReporter.reportClose(interactionAd.getAdInfo());

                    UnionAdLoader.getInstance().preloadInteractionAdWf(slot);
                } catch (Exception e) {
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpened() {
                // Recording the time here is what gives onADClosed its duration. Any other ad that
                // opens later overwrites the shared value.
                GdtAdHelper.lastAdShowTime = System.currentTimeMillis();
                if (interactionAd.getInteractionListener() != null) {
                    interactionAd.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onRenderSuccess() {
                BLogger.e("UAD_LOG", "unifiedInterstitialAD onRenderSuccess", true);
                // This path treats render success, not onADReceive, as the load. The info is built
                // here, priced with the wf_switch rule, fill-reported and delivered, and live
                // loads also report show. A listener receives a one-element list.
                UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtInterstitialVideo(slot.getSlotId(), slot.getUnitId(), interactionAd.getUnifiedInterstitialAD(), false);
                adInfo.origin = origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.position = slot.getScreenType();
                adInfo.priority = slot.getTemplate();
                adInfo.ratio = slot.getExpressViewWidth();
                adInfo.scale = slot.getExpressViewHeight();
                try {
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = interactionAd.getUnifiedInterstitialAD().getECPM();
                        adInfo.ecpmLevel = interactionAd.getUnifiedInterstitialAD().getECPMLevel();
                        String cpm = String.format("%.2f", interactionAd.getUnifiedInterstitialAD().getECPM() / 100f);
                        adInfo.cpm = cpm.replace(",", ".");
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e1) {
                }
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                adInfo.showCount = slot.getRty_cn();
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                interactionAd.setAdInfo(adInfo);
                AdEventReporter.reportAdFill(adInfo);
                // After the fill report the latency is cleared, so the show report and later
                // events carry 0.
                adInfo.timestamp = 0;
                if (!isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                if (listener != null) {
                    List<UnionInteractionAd> adList = new ArrayList<>();
                    adList.add(interactionAd);
                    listener.onLoad(adList);
                }
                BLogger.d("UAD_LOG", "请求GDT插屏1.0广告成功");
            }

            @Override
            public void onRenderFail() {
                if (interactionAd.getInteractionListener() != null) {
                    interactionAd.getInteractionListener().onRenderFail(null, "", 0);
                }
            }
        });
        // Attaching the SDK object before loadAD makes it reachable from onRenderSuccess and from
        // the later show and bidding calls.
        interactionAd.setUnifiedInterstitialAD(unifiedInterstitialAD);
        unifiedInterstitialAD.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
        unifiedInterstitialAD.loadAD();

    }

    /**
     * Empty package names and null records are ignored. The map is created on first use, and a
     * repeated package name overwrites the earlier record.
     */
    public static void addInstallListener(String packageName, UnifiedAdInfo adInfo) {
        if (!TextUtils.isEmpty(packageName) && adInfo != null) {
            if (installListenerMap == null) {
                installListenerMap = new WeakHashMap<>();
            }
            BLogger.d("UAD_LOG", "添加进GDT安装监听队列 " + packageName);
            installListenerMap.put(packageName, adInfo);
        }
    }

    /**
     * Returns true only when the package was registered. The entry is removed before reporting, so
     * a second install event for the same package returns false and reports nothing. Returns false
     * while the map is null or empty.
     */
    public static boolean handleAppInstalled(String packageName) {
        if (installListenerMap != null && installListenerMap.size() != 0) {
            UnifiedAdInfo adInfo = installListenerMap.remove(packageName);
            if (adInfo != null) {
                BLogger.d("UAD_LOG", "安装GDT广告事件上报 " + packageName);
                AdEventReporter.reportInstalled(adInfo);
                return true;
            }
        }
        return false;
    }

    public static void showFullScreenSplashAd(ViewGroup container, SplashAD splashAD) {
        // Shows only a valid splash; otherwise a no-show is reported without ad info.
        if (splashAD != null && splashAD.isValid()) {
            splashAD.showFullScreenAd(container);
            return;
        }
        AdEventReporter.reportNoShow((UnifiedAdInfo) null, "gdt");
    }

    public static void showSplashAd(ViewGroup container, SplashAD splashAD, UnifiedAdInfo adInfo) {
        // Unlike the full-screen variant, there is no validity check. Any non-null splash is
        // shown, and only a null one reports a no-show with the given info.
        if (splashAD != null) {
            splashAD.showAd(container);
            return;
        }
        AdEventReporter.reportNoShow(adInfo, "gdt");
    }

    public static void showFullScreenInteractionAd(UnifiedInterstitialAD interstitialAD, Activity activity) {
        // A non-null interstitial is shown full screen in the given activity. A null one reports a
        // no-show with no info.
        if (interstitialAD != null) {
            interstitialAD.showFullScreenAD(activity);
            return;
        }
        AdEventReporter.reportNoShow((UnifiedAdInfo) null, "gdt");
    }

    public static void showInteractionAd(final UnifiedInterstitialAD interstitialAD, UnifiedAdInfo adInfo, final Activity activity) {
        if (interstitialAD != null) {
            // A valid ad is shown at once. An invalid one is retried once on the main thread after
            // the delay, without checking validity again, and any exception from that show is
            // swallowed. Either way the method returns immediately, and no-show is reported only
            // for a null ad.
            if (interstitialAD.isValid()) {
                BLogger.e("UAD_LOG", "unifiedInterstitialAD.isValid()", true);
                interstitialAD.show(activity);
                return;
            }
            // 广告尚未就绪时延迟一秒再展示
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BLogger.e("UAD_LOG", "unifiedInterstitialAD.is not Valid()", true);
                        interstitialAD.show(activity);
                    } catch (Exception e) {
                    }
                }
            }, 1000L);
            return;
        }
        AdEventReporter.reportNoShow(adInfo, "gdt");
    }

    public static void showRewardVideoAd(RewardVideoAD rewardVideoAD, UnifiedAdInfo adInfo) {
        if (rewardVideoAD != null) {
            BLogger.d("UAD_LOG", "rewardVideoAD.showAD()");
            // showAD is called first. If the ad then reports itself invalid, an ad_no_show event
            // is sent with its validity, ecpm and network name. Only a null ad goes to
            // reportNoShow.
            rewardVideoAD.showAD();
            if (rewardVideoAD == null || !rewardVideoAD.isValid()) {
                Map<String, String> params = new HashMap<>();
                params.put("source", "gdt");
                params.put("isValid", "" + rewardVideoAD.isValid());
                params.put("ecpm", "" + rewardVideoAD.getECPM());
                params.put("adNetWorkName", "" + rewardVideoAD.getAdNetWorkName());
                ReportHandler.onEvent("ad_no_show", params);
            }
            return;
        }
        BLogger.e("UAD_LOG", "noShowRewardVideoAd2");
        AdEventReporter.reportNoShow(adInfo, "gdt");
    }

    /**
     * 加载开屏广告
     * @param slot  广告位
     * @param waterfall   聚合广告辅助类
     * @param listener    开屏广告监听
     * @param origin      广告来源标识
     * @param timeout     开屏超时时间
     */
    public static void loadSplashAd(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, final WaterfallCallback waterfall,
                                    final String origin, long timeout, boolean isBuff) {
        // Work continues on a clone of the slot. A null slot or a failing clone both leave
        // cloneSlot null and end in the 60001 error with slot id 0.
        UnionAdSlot cloneSlot = null;
        try {
            cloneSlot = slot.clone();
        } catch (Exception e) {
        }
        if (cloneSlot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT开屏广告错误");
            }
            AdEventReporter.reportAdError(cloneSlot == null ? 0 : cloneSlot.getSlotId(), "gdt", 60001, "");
            BLogger.e("UAD_LOG", "请求GDT开屏广告错误 60001", true);
            return;
        }

        AdEventReporter.reportRealSlot(cloneSlot, "gdt");
        BLogger.d("UAD_LOG", "请求GDT开屏广告 unitId=" + cloneSlot.getUnitId() + " timeout=" + timeout);
        // BiddingSplashHolder wraps the SDK splash. It must receive the SplashAD before
        // fetchAdOnly, so that onADLoaded can read the price and creative through getSplashAD.
        final UnionSplashAd splashAd = new BiddingSplashHolder("gdt");
        // cloneSlot is reassigned above, so it is not effectively final; this final alias is what
        // the anonymous listener captures.
        final UnionAdSlot finalCloneSlot = cloneSlot;
        // The long timeout is narrowed to int for the SDK constructor, and the listener below
        // receives every splash event for this request.
        SplashAD splashAD = new SplashAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), cloneSlot.getUnitId(),
                new SplashADZoomOutListener() {

                    // createTime is set when the listener is built. handle guards the one-time
                    // download registration on click.
                    private long createTime = System.currentTimeMillis();

                    private boolean handle = false;
                    @Override
                    public void onADClicked() {
                        if (splashAd.getInteractionListener() != null) {
                            splashAd.getInteractionListener().onAdClick(null);
                        }

                        AdEventReporter.reportClick(splashAd.getAdInfo());
                        if (splashAd.getAdInfo() != null && splashAd.getAdInfo().isApp && !handle) {
                            AdEventReporter.reportDownloadStart(splashAd.getAdInfo());
                            GdtAdHelper.addInstallListener(splashAd.getAdInfo().packageName, splashAd.getAdInfo());
                            handle = true;
                        }
                    }

                    @Override
                    public void onADDismissed() {
                        // Dismissal is reported as a time-over and forwarded as onAdTimeOver.
                        AdEventReporter.reportTimeover(splashAd.getAdInfo());
                        if (splashAd.getInteractionListener() != null) {
                            splashAd.getInteractionListener().onAdTimeOver();
                        }
                    }

                    @Override
                    public void onADExposure() {
                        AdEventReporter.reportImpress(splashAd.getAdInfo());
                    }

                    @Override
                    public void onADPresent() {
                        if (splashAd.getInteractionListener() != null) {
                            splashAd.getInteractionListener().onAdShow(null);
                        }
                    }

                    @Override
                    public void onADTick(long l) {

                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // Buffered loads skip the slot-error report. An unfinished waterfall moves
                        // on; otherwise the listener gets the code with a prefixed message.
                        if (!isBuff) {
                            AdEventReporter.reportSlotError(finalCloneSlot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                        }
                        BLogger.e("UAD_LOG", "请求GDT开屏广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg(), true);
                        if (waterfall != null && !waterfall.isFinished()) {
                            waterfall.loadNextAd("gdt");
                        } else {
                            if (listener != null) {
                                listener.onError(adError.getErrorCode(), "请求GDT开屏广告失败 " + adError.getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onADLoaded(long l) {
                        // The ad is only fetched here, not shown. The info is priced with the
                        // wf_switch "2" rule, the clone's unit id is written explicitly, and the
                        // holder itself goes to the listener. This path never calls
                        // waterfall.onLoaded.
                        final UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtSplash(finalCloneSlot.getSlotId(), finalCloneSlot.getUnitId(), splashAd.getSplashAD());
                        adInfo.origin = origin;
                        try {
                            if ("2".equals(finalCloneSlot.getWf_switch())) {
                                adInfo.ecpm = splashAd.getSplashAD().getECPM();
                                adInfo.ecpmLevel = splashAd.getSplashAD().getECPMLevel();
                                String cpm = String.format("%.2f", splashAd.getSplashAD().getECPM() / 100f);
                                adInfo.cpm = cpm.replace(",", ".");
                            } else {
                                adInfo.cpm = finalCloneSlot.getCpm();
                            }
                        } catch (Exception e1) {
                        }
                        adInfo.wfSort = finalCloneSlot.getWf_sort();
                        adInfo.floorPrice = finalCloneSlot.getWf_switch();
                        adInfo.appInfo = finalCloneSlot.getAppInfo();
                        adInfo.webInfo = finalCloneSlot.getWebInfo();
                        adInfo.unitId = finalCloneSlot.getUnitId();
                        adInfo.validTime = finalCloneSlot.getValid_time();
                        adInfo.timestamp = System.currentTimeMillis() - finalCloneSlot.getStartFetchTime();
                        splashAd.setAdInfo(adInfo);
                        AdEventReporter.reportAdFill(adInfo);
                        adInfo.timestamp = 0;
                        if (listener != null) {
                            listener.onLoad(splashAd);
                        }
                        // The log text tells bidding loads, with floorPrice "2", apart from
                        // fixed-price loads.
                        BLogger.d("UAD_LOG", "2".equals(adInfo.floorPrice) ? "请求GDT bidding开屏广告成功 cpm=" + adInfo.cpm : "请求GDT开屏广告成功 cpm=" + adInfo.cpm);
                    }

                    @Override
                    public boolean isSupportZoomOut() {
                        // The caller's listener decides zoom-out support; with no listener the SDK
                        // is told zoom-out is not supported.
                        if (listener != null) {
                            return listener.isSupportZoomOut();
                        }
                        return false;
                    }

                    @Override
                    public void onZoomOut() {
                        BLogger.d("UAD_LOG", "onZoomOut");
                        if (listener != null) {
                            listener.onZoomOut();
                        }
                    }

                    @Override
                    public void onZoomOutPlayFinish() {

                    }
                }, (int) timeout);
        splashAd.setSplashAd(splashAD);
        // fetchAdOnly loads without displaying. showSplashAd or showFullScreenSplashAd display the
        // ad later.
        splashAD.fetchAdOnly();
    }

    /**
     * 加载广点通全屏开屏广告
     * @param slot         广告位
     * @param adRequest    广告请求实体
     */
    public static void loadFullScreenSplashAd(final UnionAdSlot slot, final AdLoadRequest adRequest) {
        if (adRequest == null) return;
        if (slot == null) {
            if (adRequest.fullScreenListener != null) {
                adRequest.fullScreenListener.onError(60001, "请求GDT全屏开屏广告错误");
            }
            if (!adRequest.isBuff) {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            }
            BLogger.e("UAD_SPLASH_LOG", "请求GDT全屏开屏广告错误 60001", true);
            return;
        }
        // The timeout comes from the ADX manager, not the caller, and slotLabel prefixes every log
        // line of this request.
        long timeout = AdTool.getAdTool().getAdxManager().getSplashTimeout();
        final String slotLabel = slot.getSlotId() + " unitId:" + slot.getUnitId();

        AdEventReporter.cacheSlot(slot, "gdt", adRequest.isBuff);
        BLogger.d("UAD_SPLASH_LOG", slotLabel + "请求GDT全屏开屏广告");
        final AdHolder adHolder = new AdHolder(null, "gdt");
        // Uses the current activity, not the non-ad activity the other loaders use. The SplashAD
        // is stored on the holder at once, so onADLoaded and the bidding helpers can reach it as
        // adHolder.splashAd.
        adHolder.splashAd = new SplashAD(UnionActivityUtils.getInstance().getCurrentActivity(), slot.getUnitId(),
                new SplashADListener() {

                    // presentTime is written by onADPresent and read on dismissal to compute the
                    // display time.
                    private long presentTime = 0;

                    private boolean handle = false;

                    @Override
                    public void onADClicked() {
                        BLogger.d("UAD_SPLASH_LOG", slotLabel + "gdt onADClicked");
                        if (adHolder != null && adHolder.getAdInteractionListener() != null) {
                            adHolder.getAdInteractionListener().onAdVideoBarClick();
                        }

                        AdEventReporter.reportClick(adHolder.getAdInfo());
                        if (adHolder.getAdInfo() != null && adHolder.getAdInfo().isApp && !handle) {
                            AdEventReporter.reportDownloadStart(adHolder.getAdInfo());
                            GdtAdHelper.addInstallListener(adHolder.getAdInfo().packageName, adHolder.getAdInfo());
                            handle = true;
                        }
                    }

                    @Override
                    public void onADDismissed() {
                        BLogger.d("UAD_SPLASH_LOG", slotLabel + "gdt onADDismissed");
                        // Dismissal closes the ad. Close and the exposure duration are reported:
                        // presented at 5,000 and dismissed at 10,000 reports 5,000 ms. The
                        // listener then gets onAdClose and onRewardVerify(true, 0, ""), a pending
                        // render callback gets onRenderFail, and video ads are preloaded.
                        AdEventReporter.reportClose(adHolder.getAdInfo());
                        AdEventReporter.reportExposure(adHolder.getAdInfo(), System.currentTimeMillis() - presentTime);
                        if (adHolder.getAdInteractionListener() != null) {
                            adHolder.getAdInteractionListener().onAdClose();
                            adHolder.getAdInteractionListener().onRewardVerify(true, 0, "");
                        }

                        if (adHolder.renderCallback != null) {
                            adHolder.renderCallback.onRenderFail("gdt onADDismissed");
                        }
                        BLogger.d("UAD_SPLASH_LOG", slotLabel + "gdt preLoadWfVideoAd");
                        AdFetchDispatcher.preloadVideoAds(adHolder.getAdInfo());
                    }

                    @Override
                    public void onADPresent() {
                        presentTime = System.currentTimeMillis();
                        BLogger.d("UAD_SPLASH_LOG", slotLabel + "gdt onADPresent");
                        if (adHolder != null && adHolder.getAdInteractionListener() != null) {
                            adHolder.getAdInteractionListener().onAdShow();
                        }
                    }

                    @Override
                    public void onADTick(long l) {
                        BLogger.d("UAD_SPLASH_LOG", slotLabel + "gdt onADTick:" + l);
                    }

                    @Override
                    public void onADExposure() {
                        BLogger.d("UAD_SPLASH_LOG", slotLabel + "gdt onADExposure");
                        AdEventReporter.reportImpress(adHolder.getAdInfo());
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (!adRequest.isBuff) {
                            AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                        }

                        BLogger.e("UAD_SPLASH_LOG", slotLabel + "gdt onNoAD fail: " + adError.getErrorCode() + " : " + adError.getErrorMsg(), true);
                        // Unlike the other AdLoadRequest loaders, this one checks isFinished
                        // instead of isCallError before advancing the waterfall.
                        if (adRequest.waterfallCallback != null && !adRequest.waterfallCallback.isFinished()) {
                            adRequest.waterfallCallback.loadNextAd("gdt");
                        } else {
                            if (adRequest.fullScreenListener != null) {
                                adRequest.fullScreenListener.onError(adError.getErrorCode(), "请求GDT全屏开屏广告失败 " + adError.getErrorMsg());
                            }
                        }
                    }


                    @Override
                    public void onADLoaded(long l) {
                        BLogger.d("UAD_SPLASH_LOG", slotLabel + "gdt onADLoaded:" + l);
                        // Pricing and slot fields match the non-full-screen splash, plus
                        // secondaryPrice "1". The duplicate check then decides between skipping
                        // and delivery exactly as in loadFullScreenFeedAd.
                        UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtSplash(slot.getSlotId(), slot.getUnitId(), adHolder.splashAd);
                        adInfo.origin = adRequest.origin;
                        try {
                            if ("2".equals(slot.getWf_switch())) {
                                adInfo.ecpm = adHolder.splashAd.getECPM();
                                adInfo.ecpmLevel = adHolder.splashAd.getECPMLevel();
                                String cpm = String.format("%.2f", adHolder.splashAd.getECPM() / 100f);
                                adInfo.cpm = cpm.replace(",", ".");
                            } else {
                                adInfo.cpm = slot.getCpm();
                            }
                        } catch (Exception e) {
                            BLogger.e("UAD_SPLASH_LOG", slotLabel + "gdt setCpm error:" + e.getMessage());
                        }
                        adInfo.wfSort = slot.getWf_sort();
                        adInfo.floorPrice = slot.getWf_switch();
                        adInfo.appInfo = slot.getAppInfo();
                        adInfo.secondaryPrice = "1";
                        adInfo.webInfo = slot.getWebInfo();
                        adInfo.unitId = slot.getUnitId();
                        adInfo.validTime = slot.getValid_time();
                        adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                        adHolder.setAdInfo(adInfo);

                        boolean isSameContent = DuplicateCreativeChecker.isDuplicateFullScreenAd(slot.getSlotId(), adHolder.splashAd);
                        if (adRequest.isBuff && isSameContent) {
                            BLogger.d("UAD_SPLASH_LOG", slotLabel + "请求GDT开屏视频广告成功、存在相同的物料，不做缓存");
                            AdEventReporter.reportAdFillSame(adInfo);
                            if (adRequest.waterfallCallback != null) {
                                if (!adRequest.waterfallCallback.isCallError(60007, "请求GDT开屏视频广告成功、存在相同的物料，不做缓存")) {
                                    adRequest.waterfallCallback.loadNextAd("gdt");
                                }
                            }
                        } else {

                            AdEventReporter.reportAdFill(adInfo);
                            adInfo.timestamp = 0;
                            if (!adRequest.isBuff) {
                                AdEventReporter.reportShow(adInfo);
                            }
                            BLogger.d("UAD_SPLASH_LOG", "2".equals(adInfo.floorPrice) ? slotLabel + "请求GDT bidding全屏开屏广告成功 cpm=" + adInfo.cpm : slotLabel + "请求GDT全屏开屏广告成功 cpm=" + adInfo.cpm);
                            if (adRequest.waterfallCallback != null && adRequest.isBuff) {
                                adRequest.waterfallCallback.onLoaded(adHolder);
                            } else {
                                if (adRequest.fullScreenListener != null) {
                                    adRequest.fullScreenListener.onLoad(adHolder);
                                }
                            }
                        }
                    }

                }, (int) timeout);
        // fetchFullScreenAdOnly loads the full-screen variant without showing it;
        // showFullScreenSplashAd displays it.
        adHolder.splashAd.fetchFullScreenAdOnly();
    }

    /**
     * 加载广点通全屏插屏广告
     * @param slot       广告位
     * @param adRequest  广告请求实体
     */
    public static void loadFullScreenInterstitialAd(final UnionAdSlot slot, final AdLoadRequest adRequest) {
        if (adRequest == null) return;
        if (slot == null) {
            if (adRequest.fullScreenListener != null) {
                adRequest.fullScreenListener.onError(60001, "请求GDT全屏插屏广告错误");
            }
            if (!adRequest.isBuff) {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            }

            BLogger.e("UAD_LOG", "请求GDT全屏插屏广告错误 60001", true);
            return;
        }

        AdEventReporter.cacheSlot(slot, "gdt", adRequest.isBuff);
        final AdHolder adHolder = new AdHolder(null, "gdt");
        // The interstitial is stored on the holder at construction, so onADReceive can read it for
        // the info, the price and the duplicate check.
        adHolder.interstitialAd = new UnifiedInterstitialAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new UnifiedInterstitialADListener() {
            private boolean handle = false;

            @Override
            public void onADReceive() {
                // For full-screen interstitials the load completes at onADReceive, not at render;
                // the render callbacks here are empty.
                UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtInterstitialVideo(slot.getSlotId(), slot.getUnitId(), adHolder.interstitialAd, true);
                adInfo.origin = adRequest.origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                try {
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = adHolder.interstitialAd.getECPM();
                        adInfo.ecpmLevel = adHolder.interstitialAd.getECPMLevel();
                        String cpm = String.format("%.2f", adHolder.interstitialAd.getECPM() / 100f);
                        adInfo.cpm = cpm.replace(",", ".");
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e1) {
                }
                adInfo.validTime = slot.getValid_time();
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.secondaryPrice = "1";
                adInfo.sessionKey = slot.getAd_online_staus();
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.repeatCount = slot.getReq_count();
                adInfo.showCount =  slot.getRty_cn();
                adInfo.hasVideo = slot.isIs_force();
                adHolder.setAdInfo(adInfo);

                // For buffered requests a repeated creative is reported as a same fill and not
                // delivered. Otherwise fill and, for live requests, show are reported, and the
                // holder goes to waterfall.onLoaded when buffered with a waterfall, or to the
                // listener in every other case.
                boolean isSameContent = DuplicateCreativeChecker.isDuplicateFullScreenAd(slot.getSlotId(), adHolder.interstitialAd);
                if (adRequest.isBuff && isSameContent) {
                    BLogger.d("UAD_LOG", "请求GDT全屏视频广告成功、存在相同的物料，不做缓存");
                    AdEventReporter.reportAdFillSame(adInfo);
                    if (adRequest.waterfallCallback != null) {
                        if (!adRequest.waterfallCallback.isCallError(60007, "请求GDT全屏视频广告成功、存在相同的物料，不做缓存")) {
                            adRequest.waterfallCallback.loadNextAd("tt");
                        }
                    }
                } else {
                    AdEventReporter.reportAdFill(adInfo);
                    adInfo.timestamp = 0;
                    if (!adRequest.isBuff) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("UAD_LOG", "请求GDT全屏视频广告成功", !adRequest.isBuff);
                    if (adRequest.waterfallCallback != null && adRequest.isBuff) {
                        adRequest.waterfallCallback.onLoaded(adHolder);
                    } else {
                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onLoad(adHolder);
                        }
                    }
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                try {
                    BLogger.e("UAD_LOG", "请求GDT全屏视频广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg() + " isBuff:" + adRequest.isBuff, !adRequest.isBuff);
                    if (!adRequest.isBuff) {
                        AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }

                    if (adRequest.waterfallCallback != null) {
                        if (!adRequest.waterfallCallback.isCallError(adError.getErrorCode(),
                                adError.getErrorMsg())) {
                            adRequest.waterfallCallback.loadNextAd("gdt");
                        }
                    } else {
                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onError(adError.getErrorCode(),
                                    adError.getErrorMsg());
                        }
                    }
                } catch (Exception e1) {
                }

            }

            @Override
            public void onADOpened() {
                // The open time goes into the shared lastAdShowTime, which onADClosed subtracts.
                lastAdShowTime = System.currentTimeMillis();
                if (adHolder != null && adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onADExposure() {
                AdEventReporter.reportImpress(adHolder.getAdInfo());
                // Keyboard checking starts at exposure and is stopped in onADClosed. The package
                // name is handed to ActivityGuard.prepare.
                SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                if (adHolder != null && adHolder.getAdInfo() != null) {
                    ActivityGuard.prepare(adHolder.getAdInfo().packageName);
                }
            }

            @Override
            public void onADClicked() {
                if (adHolder.getAdInteractionListener() != null) {
                    adHolder.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportClick(adHolder.getAdInfo());
                if (adHolder.getAdInfo() != null && adHolder.getAdInfo().isApp && !handle) {
                    AdEventReporter.reportDownloadStart(adHolder.getAdInfo());
                    GdtAdHelper.addInstallListener(adHolder.getAdInfo().packageName, adHolder.getAdInfo());
                    handle = true;
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                try {
                    // The time since opening decides the reward: isRewardTimeReached gets the
                    // elapsed ms, and a true result is reported. Opened at 0 and closed at 15,000
                    // passes 15,000. The listener is then told in a fixed order: video complete,
                    // reward verify, close. Any exception aborts the remaining steps and is
                    // swallowed.
                    long lastShowTimestamp = System.currentTimeMillis() - lastAdShowTime;
                    AdEventReporter.reportAdComplete(adHolder.getAdInfo());
                    AdEventReporter.reportExposure(adHolder.getAdInfo(), lastShowTimestamp);
                    AdEventReporter.reportClose(adHolder.getAdInfo());
                    boolean isReward = DuplicateCreativeChecker.isRewardTimeReached(adHolder.getAdInfo(), lastShowTimestamp);
                    if (isReward) {
                        AdEventReporter.reportReward(adHolder.getAdInfo());
                    }
                    if (adHolder != null && adHolder.getAdInteractionListener() != null) {
                        adHolder.getAdInteractionListener().onVideoComplete();
                        BLogger.d("UAD_LOG", "isReward=" + isReward);
                        adHolder.getAdInteractionListener().onRewardVerify(isReward, 0, "");
                        adHolder.getAdInteractionListener().onAdClose();
                    }
                    AdFetchDispatcher.preloadVideoAds(adHolder.getAdInfo());
                    SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                } catch (Exception e) {

                }
            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }
        });
        // Sound is on, and loadFullScreenAD requests the full-screen interstitial variant.
        adHolder.interstitialAd.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
        adHolder.interstitialAd.loadFullScreenAD();
    }

    /**
     * 加载广点通激励视频广告
     * @param slot    广告位
     * @param adRequest        广告请求实体
     */
    public static void loadRewardVideoAd(final UnionAdSlot slot, final AdLoadRequest adRequest) {
        if (adRequest == null) return;
        if (slot == null) {
            if (adRequest.rewardListener != null) {
                adRequest.rewardListener.onError(60001, "请求GDT激励视频广告错误");
            }
            if (!adRequest.isBuff) {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            }
            BLogger.e("UAD_LOG", "请求GDT激励视频广告错误 60001", true);
            return;
        }

        // A buffered request for a unit that already has a cached ad makes no SDK call. With a
        // waterfall that accepts error 60007 the next network is tried; without one nothing is
        // reported.
        if (adRequest.isBuff && BiddingCacheManager.hasAdPositionCache(slot.getUnitId())) {
            if (adRequest.waterfallCallback != null) {
                if (!adRequest.waterfallCallback.isCallError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                    adRequest.waterfallCallback.loadNextAd("gdt");
                }
            }
        } else {
            AdEventReporter.cacheSlot(slot, "gdt", adRequest.isBuff);
            BLogger.d("UAD_LOG", "请求GDT激励视频广告 unitId=" + slot.getUnitId(), !adRequest.isBuff);
            // The callback carries the adWrapper and handle fields used below. Its wrapper is
            // given the RewardVideoAD just before loadAD, so every callback can reach it.
            RewardVideoCallback rewardVideoCallback = new RewardVideoCallback() {

                @Override
                public void onADLoad() {
                    // The info, price and slot fields follow the full-screen pattern. The
                    // duplicate check uses isDuplicateRewardAd. Buffered waterfall requests get
                    // onLoaded, and all others go to the reward listener.
                    final UnifiedAdInfo adInfo = UnifiedAdInfo.fromGdtRewardVideo(slot.getSlotId(), slot.getUnitId(), adWrapper.rewardVideoAD);
                    adInfo.origin = adRequest.origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    try {
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = adWrapper.rewardVideoAD.getECPM();
                            adInfo.ecpmLevel = adWrapper.rewardVideoAD.getECPMLevel();
                            String cpm = String.format("%.2f", adWrapper.rewardVideoAD.getECPM() / 100f);
                            adInfo.cpm = cpm.replace(",", ".");
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception e1) {
                    }
                    adInfo.sessionKey = slot.getAd_online_staus();
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    adInfo.repeatCount = slot.getReq_count();
                    adInfo.showCount =  slot.getRty_cn();
                    adInfo.hasVideo = slot.isIs_force();
                    adWrapper.setAdInfo(adInfo);

                    boolean isSameContent = DuplicateCreativeChecker.isDuplicateRewardAd(slot.getSlotId(), adWrapper.rewardVideoAD);
                    if (adRequest.isBuff && isSameContent) {
                        BLogger.d("UAD_LOG", "请求GDT激励视频广告成功、存在相同的物料，不做缓存");
                        AdEventReporter.reportAdFillSame(adInfo);
                        if (adRequest.waterfallCallback != null) {
                            if (!adRequest.waterfallCallback.isCallError(60007, "请求TT激励视频广告成功、存在相同的物料，不做缓存")) {
                                adRequest.waterfallCallback.loadNextAd("gdt");
                            }
                        }
                    } else {
                        AdEventReporter.reportAdFill(adInfo);
                        adInfo.timestamp = 0;
                        if (!adRequest.isBuff) {
                            AdEventReporter.reportShow(adInfo);
                        }
                        BLogger.d("UAD_LOG", "请求GDT激励视频广告成功", !adRequest.isBuff);
                        if (adRequest.waterfallCallback != null && adRequest.isBuff) {
                            adRequest.waterfallCallback.onLoaded(adWrapper);
                        } else {
                            if (adRequest.rewardListener != null) {
                                adRequest.rewardListener.onLoad(adWrapper);
                            }
                        }
                    }
                }

                @Override
                public void onVideoComplete() {
                    // Completion is forwarded to the listener before the complete report.
                    if (adWrapper.getAdInteractionListener() != null) {
                        adWrapper.getAdInteractionListener().onVideoComplete();
                    }
                    AdEventReporter.reportAdComplete(adWrapper.getAdInfo());
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onADShow() {
                    // The show time feeds the exposure duration reported in onADClose.
                    lastAdShowTime = System.currentTimeMillis();
                    if (adWrapper.getAdInteractionListener() != null) {
                        adWrapper.getAdInteractionListener().onAdShow();
                    }
                }

                @Override
                public void onADExpose() {
                    if (adWrapper.getAdInfo() != null) {
                        // priceRank is overwritten with the wrapper's cache time at exposure, so
                        // the impression report carries it.
                        adWrapper.getAdInfo().priceRank = adWrapper.getCacheTime();
                    }
                    AdEventReporter.reportImpress(adWrapper.getAdInfo());
                    SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                    if (adWrapper.getAdInfo() != null) {
                        ActivityGuard.prepare(adWrapper.getAdInfo().packageName);
                    }
                }

                @Override
                public void onADClick() {
                    if (adWrapper.getAdInteractionListener() != null) {
                        adWrapper.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(adWrapper.getAdInfo());
                    if (adWrapper.getAdInfo() != null && adWrapper.getAdInfo().isApp && !handle) {
                        AdEventReporter.reportDownloadStart(adWrapper.getAdInfo());
                        GdtAdHelper.addInstallListener(adWrapper.getAdInfo().packageName, adWrapper.getAdInfo());
                        handle = true;
                    }
                }

                @Override
                public void onADClose() {
                    try {
                        // The again-dialog is offered before the close and exposure reports. Video
                        // ads are then preloaded and the keyboard check started at exposure is
                        // stopped. Exceptions are swallowed.
                        FeedDialogUtils.showAgainDialog(adWrapper.getAdInteractionListener(), adWrapper.getAdInfo());
                        AdEventReporter.reportClose(adWrapper.getAdInfo());
                        AdEventReporter.reportExposure(adWrapper.getAdInfo(), System.currentTimeMillis() - lastAdShowTime);

                        BLogger.d("UAD_LOG", "preLoadWfVideoAd slotId=" + slot.getSlotId());
                        AdFetchDispatcher.preloadVideoAds(adWrapper.getAdInfo());
                        SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    if (adWrapper.getAdInteractionListener() != null) {
                        // Verification is always passed as true. The second argument is 2 while
                        // UnionAdLoader.feedDialogLocked is set, and 1 otherwise.
                        adWrapper.getAdInteractionListener().onRewardVerify(true, UnionAdLoader.feedDialogLocked ? 2 : 1, 0, "");
                    }
                    UnifiedAdInfo adInfo = adWrapper.getAdInfo();
                    // transId is read from the callback map, and a missing key becomes the text
                    // "null". The shared UnionAdLoader.isPreloadingFeed flag is set before the
                    // ad_reward event is sent with the ad's params plus trans_id.
                    String transId = map.get("transId") + "";
                    UnionAdLoader.isPreloadingFeed = true;
                    Map<String, String> params = AdEventReporter.buildAdParams(adInfo);
                    params.put("trans_id", transId);
                    ReportHandler.onEvent("ad_reward", params);

                    // For slotType 3 the click and countdown tip views are removed.
                    if (adInfo != null && adInfo.slotType == 3) {
                        ViewUtils.removeClickViewTips();
                        ViewUtils.removeFullCountdownViewTips();
                    }

                }

                @Override
                public void onError(AdError adError) {
                    BLogger.e("UAD_LOG", slot.getUnitId()
                            + " 请求GDT激励视频广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg() + " unitId:" + slot.getUnitId());
                    if (!adRequest.isBuff) {
                        AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }
                    // An error always reports a drop, and a slot error only for live requests. It
                    // then goes to the waterfall or the listener, as in the other request-based
                    // loaders.
                    AdEventReporter.reportAdDrop(slot, "gdt", adError.getErrorCode(), adError.getErrorMsg());
                    if (adRequest.waterfallCallback != null) {
                        if (!adRequest.waterfallCallback.isCallError(adError.getErrorCode(),
                                adError.getErrorMsg())) {
                            adRequest.waterfallCallback.loadNextAd("gdt");
                        }
                    } else {
                        if (adRequest.rewardListener != null) {
                            adRequest.rewardListener.onError(adError.getErrorCode(),
                                    adError.getErrorMsg());
                        }
                    }
                }
            };

            // The SDK object gets the current non-ad activity and the callback above.
            final RewardVideoAD rewardVideoAD = new RewardVideoAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), rewardVideoCallback);

            try {
                // Server-side verification carries the device id as user id and extra params built
                // from the started app id and the slot. A failure while building or setting them
                // is ignored, and loading continues without them.
                ServerSideVerificationOptions options =
                        new ServerSideVerificationOptions.Builder()
                                .setUserId(GlobalConfig.getDeviceId(AdTool.getAdTool().getContext()))
                                .setCustomData(ExtraParamsUtils.getExtraParams(appId, slot))
                                .build();
                rewardVideoAD.setServerSideVerificationOptions(options);
            } catch (Exception e) {
            }

            // Must come before loadAD, since every callback reads adWrapper.rewardVideoAD.
            rewardVideoCallback.adWrapper.rewardVideoAD = rewardVideoAD;
            rewardVideoAD.loadAD();

        }
    }

    /**
     * 加载模板banner广告
     * @param slot      广告位
     * @param listener       banner广告监听
     * @param waterfall 聚合广告辅助类
     */
    public static void loadBannerAd(final UnionAdSlot slot,
                                    final UnionBannerAd.UnionBannerAdListener listener,
                                    final WaterfallCallback waterfall,
                                    final String origin, boolean isBuff) {
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001,
                        "请求GDT banner广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            BLogger.e("UAD_BANNER_LOG", "请求GDT banner广告错误 60001", true);
            return;
        }
        BLogger.d("UAD_BANNER_LOG", "请求GDT模板 banner广告 adCount = " + slot.getAdCount() + " unitId=" + slot.getUnitId());
        AdEventReporter.reportRealSlot(slot, "gdt");
        // The wrapper is created first and receives the banner view before loadAD, because
        // onADReceive reads price and creative through bannerAd.bannerView.
        final BannerAdImpl bannerAd = new BannerAdImpl(slot);
        UnifiedBannerView bannerView = new UnifiedBannerView(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new UnifiedBannerADListener() {

            // Built in onADReceive and reused by the exposure, close and click reports.
            private UnifiedAdInfo adInfo;

            @Override
            public void onNoAD(AdError adError) {
                BLogger.d("UAD_BANNER_LOG", "请求GDT模板 banner广告失败 msg = " + adError.getErrorMsg() + "  code =" + adError.getErrorCode() + " hashCode:" + hashCode());
                if (waterfall != null && !waterfall.isFinished()) {
                    waterfall.loadNextAd("gdt");
                } else {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(),
                                adError.getErrorMsg());
                    }
                }
                // The slot error is reported for buffered and live loads alike; isBuff only
                // affects the show report in onADReceive.
                AdEventReporter.reportSlotError(slot, "gdt", 60007, adError.getErrorCode() + ":" + adError.getErrorMsg());
                BLogger.e("UAD_BANNER_LOG", "请求GDT模板 banner广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                adInfo = UnifiedAdInfo.fromGdtBanner(slot.getSlotId(), slot.getUnitId(), bannerAd.bannerView);
                adInfo.origin = origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                // source is set to "gdt" at load time here, while the feed paths set it on
                // exposure.
                adInfo.source = "gdt";
                try {
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = bannerAd.bannerView.getECPM();
                        adInfo.ecpmLevel = bannerAd.bannerView.getECPMLevel();
                        String cpm = String.format("%.2f", bannerAd.bannerView.getECPM() / 100f);
                        adInfo.cpm = cpm.replace(",", ".");
                        BLogger.e("UAD_BANNER_LOG", "gdt bd cpm=" + cpm + " unitId=" + slot.getUnitId());
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e1) {
                    BLogger.e("UAD_BANNER_LOG", "gdt setCpm error:" + e1.getMessage());
                }
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                // Latency travels with the fill report and is then cleared, and live loads also
                // report show. Without a listener the info is not attached to the wrapper and
                // nothing is delivered.
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.repeatCount = slot.getReq_count();
                adInfo.showCount =  slot.getRty_cn();
                adInfo.hasVideo = slot.isIs_force();
                AdEventReporter.reportAdFill(adInfo);
                adInfo.timestamp = 0;
                if (!isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                if (listener != null) {
                    bannerAd.setAdInfo(adInfo);
                    List<UnionBannerAd> adList = new ArrayList<>();
                    adList.add(bannerAd);
                    listener.onLoad(adList);
                    BLogger.d("UAD_BANNER_LOG", "请求GDT banner广告成功 cpm=" + bannerAd.getAdInfo().cpm + " unitId=" + bannerAd.getAdInfo().unitId + " wf_switch=" + bannerAd.getAdInfo().floorPrice);
                }
            }

            @Override
            public void onADExposure() {
                if (bannerAd != null && bannerAd.getInteractionListener() != null) {
                    bannerAd.getInteractionListener().onAdShow();
                }
                AdEventReporter.reportImpress(adInfo);
                // Each exposure triggers a preload of the next banner waterfall for this slot.
                UnionAdLoader.getInstance().preloadBannerWf(slot);
            }


            @Override
            public void onADClosed() {
                AdEventReporter.reportClose(adInfo);
                if (bannerAd != null && bannerAd.getInteractionListener() != null) {
                    bannerAd.getInteractionListener().onAdClose();
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
                AdEventReporter.reportClick(adInfo);
                if (bannerAd != null && bannerAd.getInteractionListener() != null) {
                    bannerAd.getInteractionListener().onAdClick();
                }
            }
        });
        bannerAd.bannerView = bannerView;
        bannerView.setRefresh(0);
        bannerView.loadAD();
    }

    /**
     * 竞价失败时通知广点通
     * @param slotId  广告位
     * @param winAd   竞价胜出的广告
     * @param lossAd  竞价失败的广点通广告
     */
    public static void sendLossNotification(long slotId, Object winAd, Object lossAd) {
        try {
            // adnId defaults to "1" and is switched to "2" in branches where the winner is not
            // from GDT. The branch is picked by the first type either ad implements, in the order
            // reward, interaction, splash, banner, feed, full-screen video. Any exception,
            // including a failed parse or cast, ends in a third-bidding error report.
            String adnId = "1";
            if (winAd instanceof UnionRewardVideoAd || lossAd instanceof UnionRewardVideoAd) {
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "gdt sendLossNotification ecpm="
                            + Double.parseDouble(((UnionRewardVideoAd) winAd).getAdInfo().cpm) * 100.0, true);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winAd).getAdInfo().slotId);
                    // The price is the winner's cpm times 100, except that a cpm of "1" is
                    // replaced by the slot's lowest cpm. "12.25" gives 1225.0; "1" with lowest cpm
                    // 8 gives 800.0.
                    double price = Double.parseDouble("1".equals(((UnionRewardVideoAd) winAd).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) winAd).getAdInfo().cpm) * 100.0;
                    BiddingReportData data = BiddingReportHelper.buildLossReportData("gdt", (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) lossAd);
                    // When the report helper names a source, its report cpm replaces the price and
                    // is written onto the loser as lossPrice, with the source as bidPrice. A
                    // report cpm of 9.5 gives price 950.0 and lossPrice "9.5".
                    if (!TextUtils.isEmpty(data.getSource())) {
                        price = data.getReportCpm() * 100.0;
                        ((UnionRewardVideoAd) lossAd).getAdInfo().lossPrice = "" + price / 100.0;
                        ((UnionRewardVideoAd) lossAd).getAdInfo().bidPrice = data.getSource();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("winPrice", (int) price);
                    map.put("lossReason", 1);
                    // The SDK map carries the price as an int, loss reason 1, and adnId 1 when the
                    // winner is from GDT, else 2.
                    map.put("adnId", "gdt".equals(((UnionRewardVideoAd) winAd).getAdInfo().source) ? 1 : 2);
                    ((RewardVideoAdWrapper) lossAd).rewardVideoAD.sendLossNotification(map);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), (UnionRewardVideoAd) lossAd, "third_bidding_loss");
                    return;
                }
                if (winAd == null && lossAd != null) {
                    // Without a winner the slot's average cpm is sent, so 3.5 becomes 350, with
                    // loss reason 1 and an empty network id.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "gdt sendLossNotification avgCpm=" + avgCpm, true);
                    ((RewardVideoAdWrapper) lossAd).rewardVideoAD.sendLossNotification((int) (avgCpm * 100.0), 1, "");
                    AdEventReporter.reportCompareCpm("gdt", slotId, null, lossAd, "third_bidding_loss");
                }
            } else if (winAd instanceof UnionInteractionAd || lossAd instanceof UnionInteractionAd) {
                if (winAd != null && ((UnionInteractionAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "gdt插屏 sendLossNotification ecpm="
                            + Double.parseDouble(((UnionInteractionAd) winAd).getAdInfo().cpm) * 100.0, true);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) winAd).getAdInfo().slotId);
                    // Interstitial, banner and feed use the same price rule. They pass the price,
                    // reason and adn id ("1" or "2") as separate arguments rather than a map.
                    int price = (int) (Double.parseDouble("1".equals(((UnionInteractionAd) winAd).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionInteractionAd) winAd).getAdInfo().cpm) * 100.0);
                    ((UnionInteractionAd) lossAd).getUnifiedInterstitialAD().sendLossNotification(price, 1,
                            !"gdt".equals(((UnionInteractionAd) winAd).getAdInfo().source) ? "2" : adnId);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
                    return;
                }
                if (winAd == null && lossAd != null) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "gdt插屏 sendLossNotification avgCpm=" + avgCpm, true);
                    ((UnionInteractionAd) lossAd).getUnifiedInterstitialAD().sendLossNotification((int) (avgCpm * 100.0), 1, "");
                    AdEventReporter.reportCompareCpm("gdt", slotId, null, lossAd, "third_bidding_loss");
                }
            } else if (winAd instanceof UnionSplashAd || lossAd instanceof UnionSplashAd) {
                Map<String, Object> map = new HashMap<>();
                // The splash branch reads both ads' info without null checks, so a missing winner
                // or info throws and the catch reports it. adnId is 1 only when the winner is from
                // GDT and its cpm is strictly above the loser's: 12.5 against 10 gives 1, and
                // equal prices give 2.
                double price = Double.parseDouble(((UnionSplashAd) winAd).getAdInfo().cpm) * 100.0;
                map.put("lossReason", 1);
                map.put("adnId", "gdt".equals(((UnionSplashAd) winAd).getAdInfo().source)
                        && Double.parseDouble(((UnionSplashAd) winAd).getAdInfo().cpm)
                        > Double.parseDouble(((UnionSplashAd) lossAd).getAdInfo().cpm) ? 1 : 2);
                map.put("winPrice", (int) price);
                BLogger.d("UAD_BIDDING_LOG", "开屏 gdt sendLossNotification reportPrice=" + price, true);
                ((UnionSplashAd) lossAd).getSplashAD().sendLossNotification(map);
                AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionSplashAd) winAd).getAdInfo(), (UnionSplashAd) lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionBannerAd || lossAd instanceof UnionBannerAd) {
                if (winAd != null && ((UnionBannerAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BANNER_LOG", "gdt banner sendLossNotification ecpm="
                            + Double.parseDouble(((UnionBannerAd) winAd).getAdInfo().cpm) * 100.0);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionBannerAd) winAd).getAdInfo().slotId);
                    int price = (int) (Double.parseDouble("1".equals(((UnionBannerAd) winAd).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionBannerAd) winAd).getAdInfo().cpm) * 100.0);
                    ((BannerAdImpl) lossAd).bannerView.sendLossNotification(price, 1,
                            !"gdt".equals(((UnionBannerAd) winAd).getAdInfo().source) ? "2" : adnId);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionBannerAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
                    return;
                }
                if (winAd == null && lossAd != null) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "gdt banner sendLossNotification avgCpm=" + avgCpm, true);
                    ((BannerAdImpl) lossAd).bannerView.sendLossNotification((int) (avgCpm * 100.0), 1, "");
                    AdEventReporter.reportCompareCpm("gdt", slotId, null, lossAd, "third_bidding_loss");
                }
            } else if (winAd instanceof UnionFeedAd || lossAd instanceof UnionFeedAd) {
                if (winAd != null && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG", "gdt feed sendLossNotification ecpm="
                            + Double.parseDouble(((UnionFeedAd) winAd).getAdInfo().cpm) * 100.0);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionFeedAd) winAd).getAdInfo().slotId);
                    int price = (int) (Double.parseDouble("1".equals(((UnionFeedAd) winAd).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionFeedAd) winAd).getAdInfo().cpm) * 100.0);
                    ((UnionFeedAd) lossAd).getGdtExpressFeedAd().sendLossNotification(price, 1,
                            !"gdt".equals(((UnionFeedAd) winAd).getAdInfo().source) ? "2" : adnId);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
                    return;
                }
                if (winAd == null && lossAd != null) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_FEED_LOG", "gdt feed sendLossNotification avgCpm=" + avgCpm, true);
                    ((UnionFeedAd) lossAd).getGdtExpressFeedAd().sendLossNotification((int) (avgCpm * 100.0), 1, "");
                    AdEventReporter.reportCompareCpm("gdt", slotId, null, lossAd, "third_bidding_loss");
                }
            } else if (winAd instanceof UnionFullScreenVideoAd || lossAd instanceof UnionFullScreenVideoAd) {
                // Full-screen starts from the highest cpm across all cached slots. A winner's own
                // cpm, with the "1" rule, replaces it, and a non-GDT or missing winner sets adnId
                // "2". A price of 0 or less falls back to the slot average.
                double price = BiddingCacheManager.getMaxCpmAllSlots() * 100.0;
                UnifiedAdInfo adInfo = null;
                if (winAd != null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                    adInfo = ((UnionFullScreenVideoAd) winAd).getAdInfo();
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(adInfo.slotId);
                    price = Double.parseDouble("1".equals(adInfo.cpm) ? String.valueOf(lowestCpm) : adInfo.cpm) * 100.0;
                    if (!"gdt".equals(adInfo.source)) {
                        adnId = "2";
                    }
                } else {
                    adnId = "2";
                }
                if (price <= 0.0) {
                    price = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("winPrice", (int) price);
                map.put("lossReason", 1);
                map.put("adnId", adnId);
                // The loss goes to whichever SDK object the holder carries, checked in the order
                // interstitial, express feed, splash.
                if (((AdHolder) lossAd).interstitialAd != null) {
                    ((AdHolder) lossAd).interstitialAd.sendLossNotification(map);
                } else if (((AdHolder) lossAd).expressFeedAd != null) {
                    ((AdHolder) lossAd).expressFeedAd.sendLossNotification(map);
                } else if (((AdHolder) lossAd).splashAd != null) {
                    ((AdHolder) lossAd).splashAd.sendLossNotification(map);
                }
                // Without a winner, a placeholder info carrying the sent price is reported, so
                // price 350.0 gives cpm "3.5".
                if (adInfo == null) {
                    adInfo = new UnifiedAdInfo();
                    adInfo.cpm = "" + price / 100.0;
                }
                BLogger.d("UAD_FULL_LOG", "gdt full sendLossNotification ecpm=" + price);
                AdEventReporter.reportCompareCpm("gdt", slotId, adInfo, lossAd, "third_bidding_loss");
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_LOG", "gdt sendLossNotification error=" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("gdt", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * 竞价胜出时通知广点通
     * @param slotId  广告位
     * @param winAd   竞价胜出的广点通广告
     * @param lossAd  竞价失败的广告
     */
    public static void sendWinNotification(long slotId, Object winAd, Object lossAd) {
        try {
            // The reward branch only needs the winner to be a reward ad. highestLossPrice comes
            // from a reward loser's cpm, with the "1" rule and the report-helper override, or from
            // the slot average when there is none. expectCostPrice is the winner's own ecpm.
            if (winAd instanceof UnionRewardVideoAd) {
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "gdt sendWinNotification ecpm=" + ((UnionRewardVideoAd) winAd).getAdInfo().ecpm, true);
                    double price;
                    if (lossAd != null && lossAd instanceof UnionRewardVideoAd) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) lossAd).getAdInfo().slotId);
                        price = Double.parseDouble("1".equals(((UnionRewardVideoAd) lossAd).getAdInfo().cpm)
                                ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) lossAd).getAdInfo().cpm) * 100.0;
                        // As in the loss path, a named source overrides the price and is written
                        // into the loser's lossPrice and bidPrice.
                        BiddingReportData data = BiddingReportHelper.buildWinReportData("gdt", (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) lossAd);
                        BLogger.d("UAD_BIDDING_LOG", "GDT sendWinNotification win price=" + price, true);
                        if (!TextUtils.isEmpty(data.getSource())) {
                            price = data.getReportCpm() * 100.0;
                            ((UnionRewardVideoAd) lossAd).getAdInfo().lossPrice = "" + price / 100.0;
                            ((UnionRewardVideoAd) lossAd).getAdInfo().bidPrice = data.getSource();
                            BLogger.e("UAD_BIDDING_LOG", "GDT sendWinNotification win price2=" + price, true);
                        }
                    } else {
                        price = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("expectCostPrice", ((UnionRewardVideoAd) winAd).getAdInfo().ecpm);
                    map.put("highestLossPrice", (int) price);
                    ((RewardVideoAdWrapper) winAd).rewardVideoAD.sendWinNotification(map);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionInteractionAd && lossAd instanceof UnionInteractionAd) {
                // The other formats require both ads to share the type, and they pass only the
                // winner's ecpm to the SDK.
                if (winAd != null && ((UnionInteractionAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "gdt sendWinNotification2 ecpm=" + ((UnionInteractionAd) winAd).getAdInfo().ecpm, true);
                    ((InteractionAdImpl) winAd).getUnifiedInterstitialAD().sendWinNotification(((UnionInteractionAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionSplashAd && lossAd instanceof UnionSplashAd) {
                if (winAd != null && ((UnionSplashAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "开屏gdt sendWinNotification ecpm=" + ((UnionSplashAd) winAd).getAdInfo().ecpm, true);
                    ((UnionSplashAd) winAd).getSplashAD().sendWinNotification(((UnionSplashAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionSplashAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionBannerAd && lossAd instanceof UnionBannerAd) {
                if (winAd != null && ((UnionBannerAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BANNER_LOG", "gdt banner sendWinNotification ecpm=" + ((UnionBannerAd) winAd).getAdInfo().ecpm, true);
                    ((BannerAdImpl) winAd).bannerView.sendWinNotification(((UnionBannerAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionBannerAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFeedAd && lossAd instanceof UnionFeedAd) {
                if (winAd != null && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG", "gdt feed sendWinNotification ecpm=" + ((UnionFeedAd) winAd).getAdInfo().ecpm, true);
                    ((UnionFeedAd) winAd).getGdtExpressFeedAd().sendWinNotification(((UnionFeedAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFullScreenVideoAd && lossAd instanceof UnionFullScreenVideoAd && winAd != null
                    && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                BLogger.d("UAD_FULL_LOG", "gdt full sendWinNotification ecpm=" + ((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm, true);
                // Full-screen winners notify whichever SDK object is present, in the order
                // interstitial, express feed, splash. The interstitial takes the ecpm directly;
                // the others take it as winPrice in a map.
                if (((AdHolder) winAd).interstitialAd != null) {
                    ((AdHolder) winAd).interstitialAd.sendWinNotification(((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm);
                } else if (((AdHolder) winAd).expressFeedAd != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("winPrice", ((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm);
                    ((AdHolder) winAd).expressFeedAd.sendWinNotification(map);
                } else if (((AdHolder) winAd).splashAd != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("winPrice", ((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm);
                    ((AdHolder) winAd).splashAd.sendWinNotification(map);
                }
                AdEventReporter.reportCompareCpm("gdt", slotId, ((UnionFullScreenVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
            }
        } catch (Exception e) {
            // Any exception during a win notification is reported as a third-bidding error and not
            // rethrown.
            AdEventReporter.reportThirdBiddingError("gdt", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }


}
