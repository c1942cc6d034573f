/*
 * Adapts the KS ad SDK (com.kwad.sdk.api) to the union SDK's splash, draw video, feed,
 * interstitial, full-screen and reward ad types, and reports bidding results back to it. Each
 * loader turns a UnionAdSlot into a KsScene and requests ads through KsAdSDK's load manager. It
 * then builds a UnifiedAdInfo for each returned ad, sends fill or error events to AdEventReporter,
 * and hands the wrapped ad to either the waterfall or the caller's listener. Most loaders will not
 * send a request until the static sdkInitialized flag is true, and only initSdk's success callback
 * sets it, so initSdk must run and succeed first. In bidding mode (wf_switch "2") prices come from
 * each ad's ECPM divided by 100; sendWinNotification and sendLossNotification multiply cpm strings
 * back by 100 before passing them to setBidEcpm or reportAdExposureFailed.
 */
package com.lannevel.union.sdk.adxloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.utils.PackageUtil;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdHolder;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.BiddingSplashHolder;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.ad.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.ad.UnionFeedAdImpl;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.BiddingReportHelper;
import com.lannevel.union.sdk.bidding.DuplicateCreativeChecker;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.PxUtils;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class KsAdAdapter {
    /**
     * Set to true only in the init success callback inside initSdk, and never reset in this class.
     * Loaders guarded by it make no SDK request while it is false: the listener gets 60006, and
     * the error report uses 60006 (or 60001 when the SDK is ready but the slot is null).
     */
    static boolean sdkInitialized = false;
    /**
     * Holds the app id from the last initSdk call whose init and start returned without throwing.
     * It is assigned whether or not the init callback later reports success. initSdk reads it to
     * detect a changed id, and loadRewardVideoAd2 reads it when building the reward extra data.
     */
    private static String appId;
    // 安装监听对象队列
    public static WeakHashMap<String, UnifiedAdInfo> installListeners;
    /**
     * Silently ignores an empty or null id and a null ad. The map is created on first use, and
     * adding the same id again replaces the earlier ad.
     */
    public static void addInstallListener(String thirdId, UnifiedAdInfo ad) {
        if(!TextUtils.isEmpty(thirdId) && ad != null) {
            if(installListeners == null) {
                installListeners = new WeakHashMap<>();
            }
            BLogger.d("UAD_LOG", "添加进KS安装监听队列 " + thirdId);
            installListeners.put(thirdId, ad);
        }
    }

    /**
     * Loads one splash ad for a waterfall step or a direct caller. The slot is cloned first; if
     * clone throws, slot stays null and the call falls to the error branch, which reports slot id
     * 0. Failures advance the waterfall while it is unfinished and otherwise go to
     * listener.onError. A fill is delivered only through listener.onLoad, never to the waterfall.
     */
    public static void loadSplashAd(final UnionAdSlot adSlot, final UnionSplashAd.UnionSplashAdListener listener, final WaterfallCallback waterfallCallback,
                                    final String origin, final boolean isBuff) {
        UnionAdSlot cloneSlot = null;
        try {
            cloneSlot = adSlot.clone();
        } catch (Exception ignored) {
        }
        final UnionAdSlot slot = cloneSlot;
        if (slot != null && sdkInitialized) {
            AdEventReporter.reportRealSlot(slot, "ks");
            // A missing or non-numeric unit id leaves unitId at 0 instead of failing, so the
            // request still goes out with position id 0.
            long unitId = 0;
            try {
                unitId = Long.parseLong(slot.getUnitId());
            } catch (Exception ignore) {
            }
            final KsScene scene = new KsScene.Builder(unitId)
                            .build();
            KsLoadManager adManager = KsAdSDK.getLoadManager();
            // If the SDK has no load manager yet, the caller gets 60007 straight away and no
            // waterfall step is taken.
            if (adManager == null) {
                listener.onError(60007, "ks sdk not init");
                return;
            }
            BLogger.d("UAD_LOG", "请求KS开屏广告：" + scene.getPosId());
            adManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onError(int code, String msg) {
                    // Buffered (isBuff) loads skip the slot-error report; the log line and the
                    // routing below run in both modes.
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(slot, "ks", 60007, code + ":" + msg);
                    }

                    BLogger.e("UAD_LOG", "请求KS开屏广告失败 " + code + " : " + msg, true);
                    // Routing rule used by the listener-style loaders: while a waterfall is
                    // attached and unfinished, the next network is tried. Otherwise the listener
                    // receives the raw SDK code and message.
                    if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                        waterfallCallback.loadNextAd("ks");
                    } else {
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }
                }

                @Override
                public void onRequestResult(int adNumber) {

                }

                @Override
                public void onSplashScreenAdLoad(final KsSplashScreenAd ad) {
                    // A null ad counts as no fill. Direct loads report 60008, and routing then
                    // matches the error path, with -1 as the listener's code.
                    if (ad == null) {
                        if (isBuff) {
                            slot.getSlotId();
                        } else {
                            AdEventReporter.reportAdError(slot.getSlotId(),"ks", 60008, "");
                        }
                        BLogger.e("UAD_LOG", "请求KS开屏广告无返回数据", true);
                        if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                            waterfallCallback.loadNextAd("ks");
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求KS开屏广告无返回数据");
                            }
                        }
                        return;
                    }
                    // Values from the slot are copied onto the info after it is built from the KS
                    // ad, so origin, app info and web info travel with the ad into the holder and
                    // the reports.
                    UnifiedAdInfo info = UnifiedAdInfo.fromKsSplash(slot.getSlotId(), slot.getUnitId(), ad);
                    info.origin = origin;
                    info.appInfo = slot.getAppInfo();
                    info.webInfo = slot.getWebInfo();
                    try {
                        // When the slot's wf_switch is "2" (bidding), the price comes from the ad
                        // itself: ecpm keeps the raw value and cpm is that value divided by 100
                        // with two decimals. Example: getECPM() 1234 gives 12.34, formatted as
                        // "12.34". String.format follows the default locale, which can produce
                        // "12,34", so the comma is replaced to keep the string readable by
                        // Double.parseDouble in the bidding notifications.
                        if("2".equals(slot.getWf_switch())) {
                            info.ecpm = ad.getECPM();
                            info.cpm = String.format("%.2f", ad.getECPM() / 100f).replace(",", ".");
                        }else {
                            info.cpm = slot.getCpm();
                        }
                    }catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    info.wfSort = slot.getWf_sort();
                    // floorPrice carries the wf_switch flag rather than a price; the "2" check
                    // before the success log reads it back.
                    info.floorPrice = slot.getWf_switch();
                    info.unitId = slot.getUnitId();
                    info.validTime = slot.getValid_time();
                    // Latency in milliseconds since the slot started fetching; for example, a
                    // start at 1000 and a current time of 1350 give 350. It is set only around
                    // reportAdFill and reset to 0 once that report is made.
                    info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    // The KS splash ad and its info are wrapped together so the caller receives a
                    // UnionSplashAd. The fill is reported before the listener is called.
                    UnionSplashAd splashAd = new BiddingSplashHolder(ad, info);
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0;
                    if (listener != null) {
                        listener.onLoad(splashAd);
                    }
                    if("2".equals(info.floorPrice)) {
                        BLogger.d("UAD_LOG", "请求KS bidding开屏广告成功 cpm=" + splashAd.getAdInfo().cpm);
                    }else {
                        BLogger.d("UAD_LOG", "请求KS开屏广告成功 cpm=" + splashAd.getAdInfo().cpm);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError(60006, "请求KS开屏广告错误");
            }
            // With the SDK initialized, the only way into this branch is a null slot, reported as
            // 60001 against slot id 0; with the SDK not initialized the code is 60006. The
            // listener always gets 60006.
            AdEventReporter.reportAdError(slot != null ? slot.getSlotId() : 0L, "ks", sdkInitialized ? 60001 : 60006, "");
            BLogger.e("UAD_LOG", "请求KS开屏广告错误60006", true);
        }
    }

    /**
     * Loads adCount draw video ads without cloning the slot. Each returned KS ad gets its own
     * UnifiedAdInfo and UnionDrawVideoAdImpl, and cpm always comes from the slot because this
     * loader has no bidding branch. Results reach only listener.onLoad as one list; the waterfall
     * is used only to move on after errors or empty fills.
     */
    public static void loadDrawVideoAd(final UnionAdSlot slot, final WaterfallCallback callback, final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                                        final String origin, final boolean isBuff) {
        if (slot != null && sdkInitialized) {
            AdEventReporter.reportRealSlot(slot, "ks");
            BLogger.d("UAD_LOG", "请求KS视频流广告 adCount = " + slot.getAdCount() + " unitId = " + slot.getUnitId());
            // Starts at -1 here rather than 0, so a non-numeric unit id is requested with position
            // id -1.
            long unitId = -1;
            try {
                unitId = Long.parseLong(slot.getUnitId());
            } catch (Exception ignore) {
            }
            KsScene scene = new KsScene.Builder(unitId)
                    .adNum(slot.getAdCount())
                    .build();

            KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ks");
                    } else {
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }
                    // Only direct loads count toward slot errors; buffered loads still route and
                    // log.
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(slot, "ks", 60007, code + ":" + msg);
                    }
                    BLogger.e("UAD_LOG", "请求KS视频流模版广告失败 " + code + " : " + msg);
                }

                @Override
                public void onDrawAdLoad(List<KsDrawAd> ads) {
                    // A null or empty list is a no-fill. It is routed the same way as an error,
                    // and direct loads also send a 60008 report.
                    if (ads == null || ads.isEmpty()) {
                        if (callback != null && !callback.isFinished()) {
                            callback.loadNextAd("ks");
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求KS视频流模版广告无返回数据");
                            }
                        }
                        if (!isBuff) {
                            AdEventReporter.reportAdError(slot.getSlotId(), "ks", 60008, "");
                        }
                        BLogger.e("UAD_LOG", "请求KS视频流模版广告无返回数据");
                        return;
                    }
                    List<UnionDrawVideoAd> adList = new ArrayList<>();

                    // Every returned ad becomes a separate wrapper with its own info. One fill
                    // report is sent per ad, each carrying its own latency.
                    for (int i = 0; i < ads.size(); i++) {
                        UnifiedAdInfo info = UnifiedAdInfo.fromKsDraw(slot.getSlotId(), slot.getUnitId(), ads.get(i));
                        info.origin = origin;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        info.position = slot.getScreenType();
                        info.priority = slot.getTemplate();
                        info.ratio = slot.getExpressViewWidth();
                        info.scale = slot.getExpressViewHeight();
                        info.cpm = slot.getCpm();
                        info.floorPrice = slot.getWf_switch();
                        info.wfSort = slot.getWf_sort();
                        info.validTime = slot.getValid_time();
                        info.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ads.get(i), info, slot.getScene(), slot);
                        adList.add(ad);
                        AdEventReporter.reportAdFill(info);
                        info.timestamp = 0;
                        BLogger.d("UAD_LOG", "请求KS视频流模版广告成功 " + ad.toString());
                    }

                    if (listener != null) {
                        listener.onLoad(adList);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError(60006, "请求KS视频流广告错误");
            }
            if (isBuff) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                // 60001 here means the SDK was initialized and the slot was null; 60006 means the
                // SDK was not initialized.
                AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(), "ks", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "请求KS视频流广告错误 60006", true);
        }
    }

    /**
     * Loads one full-screen video ad described by an AdLoadRequest; a null request returns without
     * any callback. Unlike the listener-style loaders, a buffered success goes to
     * waterfallCallback.onLoaded. SDK errors also consult waterfallCallback.isCallError before
     * advancing.
     */
    public static void loadFullScreenVideoAd2(final UnionAdSlot adSlot, final AdLoadRequest request) {
        if (request == null) return;
        final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener = request.fullScreenListener;
        final WaterfallCallback waterfallCallback = request.waterfallCallback;
        final String origin = request.origin;
        final boolean isBuff = request.isBuff;

        if (adSlot != null && sdkInitialized) {
            // Forces a single ad on the caller's own slot object; the code below only ever reads
            // the first returned ad.
            adSlot.setAdCount(1);
            BLogger.d("UAD_LOG", "请求KS全屏视频广告 adCount = " + adSlot.getAdCount(), !isBuff);
            long unitId = 0;
            try {
                unitId = Long.parseLong(adSlot.getUnitId());
            } catch (Exception ignore) {
            }
            KsScene scene = new KsScene.Builder(unitId)
                    .build();

            // The slot is registered with the reporter, flagged with isBuff, before the request
            // starts, instead of through reportRealSlot as in the listener-style loaders.
            AdEventReporter.cacheSlot(adSlot,"ks", isBuff);

            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(adSlot, "ks", 60007, code + ":" + msg);
                    }
                    BLogger.e("UAD_LOG", "请求KS全屏视频广告失败 " + code + " : " + msg, !isBuff);
                    // With a waterfall attached, the listener is never told about the error. The
                    // waterfall advances only when isCallError returns false for this code and
                    // message.
                    if (waterfallCallback != null) {
                        if (!waterfallCallback.isCallError(code, msg)) {
                            waterfallCallback.loadNextAd("ks");
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ksFullScreenVideoAds) {
                    // The empty case checks isFinished rather than isCallError, so the two failure
                    // paths decide differently whether to advance.
                    if (ksFullScreenVideoAds == null || ksFullScreenVideoAds.size() == 0) {
                        if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                            waterfallCallback.loadNextAd("ks");
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求KS全屏视频广告无返回数据");
                            }
                        }
                        if (isBuff) {
                            adSlot.getSlotId();
                        } else {
                            AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                        }
                        BLogger.e("UAD_LOG", "请求KS全屏视频广告无返回数据", !isBuff);
                        return;
                    }

                    // Only the first ad in the list is used; any further ads are ignored.
                    UnifiedAdInfo info = UnifiedAdInfo.fromKsFullScreenVideo(adSlot.getSlotId(), adSlot.getUnitId(), ksFullScreenVideoAds.get(0));
                    info.sessionKey = adSlot.getAd_online_staus();
                    info.origin = origin;
                    info.appInfo = adSlot.getAppInfo();
                    info.webInfo = adSlot.getWebInfo();
                    try {
                        if("2".equals(adSlot.getWf_switch())) {
                            info.ecpm = ksFullScreenVideoAds.get(0).getECPM();
                            info.cpm = String.format("%.2f",ksFullScreenVideoAds.get(0).getECPM() / 100f).replace(",", ".");
                        }else {
                            info.cpm = adSlot.getCpm();
                        }
                    }catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    info.validTime = adSlot.getValid_time();
                    info.floorPrice = adSlot.getWf_switch();
                    info.wfSort = adSlot.getWf_sort();
                    info.secondaryPrice = "1";
                    info.timestamp = System.currentTimeMillis() - adSlot.getStartFetchTime();
                    info.repeatCount = adSlot.getReq_count();
                    info.showCount = adSlot.getRty_cn();
                    info.hasVideo = adSlot.isIs_force();
                    // The duplicate check runs on every fill but only acts on buffered loads. A
                    // buffered ad whose creative repeats one already held for this slot is
                    // reported with reportAdFillSame instead of reportAdFill, then dropped. The
                    // waterfall is asked to move on under the same isCallError rule, and nothing
                    // reaches the listener.
                    boolean isDuplicate = DuplicateCreativeChecker.isDuplicateFullScreenAd(adSlot.getSlotId(), ksFullScreenVideoAds.get(0));
                    if (isBuff && isDuplicate) {
                        BLogger.d("UAD_LOG", "请求" + "KS" + "全屏视频广告成功、存在相同的物料，不做缓存");
                        AdEventReporter.reportAdFillSame(info);
                        if (waterfallCallback != null && !waterfallCallback.isCallError(60007, "请求" + "KS" + "全屏视频广告成功、存在相同的物料，不做缓存")) {
                            waterfallCallback.loadNextAd("ks");
                        }
                        return;
                    }
                    // The holder wraps the KS ad. The bidding notifications later cast it back to
                    // AdHolder to reach ksFullScreenVideoAd.
                    final AdHolder holder = new AdHolder(ksFullScreenVideoAds.get(0), info);
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0;
                    // For direct loads a show event is reported as soon as the ad loads, before
                    // the caller displays anything.
                    if (!isBuff) {
                        AdEventReporter.reportShow(info);
                    }
                    BLogger.d("UAD_LOG", "请求KS全屏视频广告成功", !isBuff);
                    // Only buffered loads with a waterfall hand the holder to the waterfall. Every
                    // other case goes to the listener, including a direct load that has a
                    // waterfall.
                    if (waterfallCallback != null && isBuff) {
                        waterfallCallback.onLoaded(holder);
                    } else {
                        if (listener != null) {
                            listener.onLoad(holder);
                        }
                    }
                }

                @Override
                public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {

                }
            });
        } else {
            // Failure before any request, from a null slot or an uninitialized SDK. The listener
            // gets 60006, and buffered loads send no report.
            if (listener != null) {
                listener.onError(60006, "请求KS全屏视频广告错误");
            }
            if (isBuff) {
                if (adSlot != null) {
                    adSlot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0L, "tt", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "请求KS全屏视频广告错误60006", true);
        }
    }

    /**
     * Loads one reward video ad for an AdLoadRequest and attaches reward-callback extra data so
     * the ad's transUuid can be recovered after load. Buffered requests are skipped when the unit
     * already has a cached ad. Delivery follows the same waterfall and listener split as
     * loadFullScreenVideoAd2, and SDK errors add a drop report.
     */
    public static void loadRewardVideoAd2(final UnionAdSlot adSlot, final AdLoadRequest request) {
        if (request == null) return;
        if (adSlot != null && sdkInitialized) {
            // A buffered request for a unit that BiddingCacheManager already caches is never sent.
            // The waterfall moves on unless isCallError says otherwise, and no listener is called.
            if (request.isBuff && BiddingCacheManager.hasAdPositionCache(adSlot.getUnitId())) {
                if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007, adSlot.getUnitId() + "广告位已经存在缓存")) {
                    request.waterfallCallback.loadNextAd("ks");
                }
                return;
            }
            adSlot.setAdCount(1);
            BLogger.d("UAD_LOG", "请求KS激励视频广告 adCount = " + adSlot.getAdCount(), !request.isBuff);
            long unitId = 0;
            try {
                unitId = Long.parseLong(adSlot.getUnitId());
            } catch (Exception ignore) {
            }
            // Extra data that the SDK echoes back through its reward callback: the device id as
            // thirdUserId, and a string that ExtraParamsUtils builds from the stored appId and
            // this slot. The success path parses that string as JSON to extract transUuid.
            Map<String, String> map = new HashMap<>();
            map.put("thirdUserId", GlobalConfig.getDeviceId(AdTool.getAdTool().getContext()));
            map.put("extraData", ExtraParamsUtils.getExtraParams(appId, adSlot));
            final KsScene scene = new KsScene.Builder(unitId)
                    .rewardCallbackExtraData(map).build();

            AdEventReporter.cacheSlot(adSlot,"ks", request.isBuff);

            // With no load manager, the waterfall advances while it is unfinished; otherwise the
            // reward listener gets 60007. The slot has already been registered through cacheSlot
            // at this point.
            final KsLoadManager adManager = KsAdSDK.getLoadManager();
            if (adManager == null) {
                if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                    request.waterfallCallback.loadNextAd("ks");
                } else {
                    if (request.rewardListener != null) {
                        request.rewardListener.onError(60007, "ks sdk not init");
                    }
                }
                return;
            }
            adManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if (!request.isBuff) {
                        AdEventReporter.reportSlotError(adSlot, "ks", 60007, code + ":" + msg );
                    }
                    // The drop report is sent for every SDK error, buffered or not, with the SDK's
                    // own code and message.
                    AdEventReporter.reportAdDrop(adSlot, "ks", code, msg);

                    BLogger.e("UAD_LOG", adSlot.getUnitId() + " 请求KS激励视频广告失败 " + code + " : " + msg);

                    if (request.waterfallCallback != null) {
                        if (!request.waterfallCallback.isCallError(code, msg)) {
                            request.waterfallCallback.loadNextAd("ks");
                        }
                    } else {
                        if (request.rewardListener != null) {
                            request.rewardListener.onError(code, msg);
                        }
                    }
                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                    if (list == null || list.size() == 0) {
                        if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                            request.waterfallCallback.loadNextAd("ks");
                        } else {
                            if (request.rewardListener != null) {
                                request.rewardListener.onError(-1, "请求KS激励视频广告无返回数据");
                            }
                        }

                        if (request.isBuff) {
                            adSlot.getSlotId();
                        } else {
                            AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                        }
                        BLogger.e("UAD_LOG", "请求KS激励视频广告无返回数据");
                        return;
                    }

                    UnifiedAdInfo info = UnifiedAdInfo.fromKsRewardVideo(adSlot.getSlotId(), adSlot.getUnitId(), list.get(0));
                    // Reads back the extraData sent with the request. optString yields an empty
                    // string when transUuid is absent, and a parse failure only prints the stack
                    // trace, leaving info.extra unset.
                    if (scene != null && scene.getRewardCallbackExtraData() != null) {
                        try {
                            String extraData = scene.getRewardCallbackExtraData().get("extraData");
                            JSONObject jsonObject = new JSONObject(extraData);
                            info.extra = jsonObject.optString("transUuid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    info.sessionKey = adSlot.getAd_online_staus();
                    info.origin = request.origin;
                    info.appInfo = adSlot.getAppInfo();
                    info.webInfo = adSlot.getWebInfo();
                    try {
                        if("2".equals(adSlot.getWf_switch())) {
                            info.ecpm = list.get(0).getECPM();
                            info.cpm = String.format("%.2f",list.get(0).getECPM() / 100f).replace(",", ".");
                        }else {
                            info.cpm = adSlot.getCpm();
                        }

                    }catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    info.floorPrice = adSlot.getWf_switch();
                    info.wfSort = adSlot.getWf_sort();
                    info.validTime = adSlot.getValid_time();
                    info.timestamp = System.currentTimeMillis() - adSlot.getStartFetchTime();
                    info.repeatCount = adSlot.getReq_count();
                    info.showCount = adSlot.getRty_cn();
                    info.hasVideo = adSlot.isIs_force();
                    // Same duplicate rule as the full-screen loader: a buffered duplicate is
                    // reported as a same-creative fill and dropped without reaching the listener.
                    boolean isDuplicate = DuplicateCreativeChecker.isDuplicateRewardAd(adSlot.getSlotId(), list.get(0));
                    if (request.isBuff && isDuplicate) {
                        BLogger.d("UAD_LOG", "请求" + "KS" + "激励视频广告成功、存在相同的物料，不做缓存");
                        AdEventReporter.reportAdFillSame(info);
                        if (request.waterfallCallback != null && !request.waterfallCallback.isCallError(60007, "请求" + "TT" + "激励视频广告成功、存在相同的物料，不做缓存")) {
                            request.waterfallCallback.loadNextAd("ks");
                        }
                        return;
                    }
                    // The bidding notifications cast reward ads back to RewardVideoAdWrapper to
                    // reach ksRewardVideoAd, so bidding feedback depends on this wrapper type.
                    final RewardVideoAdWrapper holder = new RewardVideoAdWrapper(list.get(0), info);
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0;
                    if (!request.isBuff) {
                        AdEventReporter.reportShow(info);
                    }
                    BLogger.d("UAD_LOG", "请求KS激励视频广告成功");
                    // Same delivery split as the full-screen loader: the waterfall receives the ad
                    // only for buffered loads.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(holder);
                    } else {
                        if (request.rewardListener != null) {
                            request.rewardListener.onLoad(holder);
                        }
                    }
                }

                @Override
                public void onRewardVideoResult(final List<KsRewardVideoAd> rewardVideoAds) {

                }
            });
        } else {
            // Failure before any request. The listener gets 60006 whether the slot was null or the
            // SDK uninitialized.
            if (request.rewardListener != null) {
                request.rewardListener.onError(60006, "请求KS激励视频广告错误");
            }
            if (request.isBuff) {
                if (adSlot != null) {
                    adSlot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0L, "tt", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "请求KS激励视频广告错误60006", true);
        }
    }

    /**
     * Loads interstitial ads and returns them to the listener as a list. There is no null-slot or
     * initialization check, so adSlot must be non-null. Errors and empty fills are reported
     * whatever isBuff is, and a fill never goes to waterfallCallback.onLoaded.
     */
    public static void loadInteractionAd(final UnionAdSlot adSlot, final UnionInteractionAd.UnionInteractionAdListener listener, final WaterfallCallback waterfallCallback,
                                         final String origin, final boolean isBuff) {
        BLogger.d("UAD_LOG", "请求KS插屏广告 adCount = " + adSlot.getAdCount() + " unitId = " + adSlot.getUnitId());
        KsScene scene = null;
        long unitId = 0;
        try {
            unitId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception ignore) {
        }
        // adNum(1) fixes the request at one ad; the slot's ad count only appears in the log above.
        scene = new KsScene.Builder(unitId)
                .adNum(1)
                .build();
        AdEventReporter.reportRealSlot(adSlot, "ks");
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                    waterfallCallback.loadNextAd("ks");
                } else {
                    if (listener != null) {
                        listener.onError(code, msg);
                    }
                }
                // Slot errors are reported for buffered and direct loads alike, unlike most
                // loaders here.
                AdEventReporter.reportSlotError(adSlot, "ks", 60007, code + ":" + msg);
                BLogger.e("UAD_LOG", "请求KS模版插屏广告失败 " + code + " : " + msg);
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> ads) {
                if (ads == null || ads.size() == 0) {
                    if (waterfallCallback != null && !waterfallCallback.isFinished()) {
                        waterfallCallback.loadNextAd("ks");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求KS模版插屏广告无返回数据");
                        }
                    }

                    AdEventReporter.reportAdError(adSlot.getSlotId(),"ks", 60008, "");
                    BLogger.e("UAD_LOG", "请求KS模版插屏广告无返回数据");
                    return;
                }
                List<UnionInteractionAd> interactionAdList = new ArrayList<>();
                // Each ad gets its own info and price; in bidding mode each ad's own ECPM is used,
                // following the same divide-by-100 rule.
                for (int i = 0; i < ads.size(); i++) {
                    UnifiedAdInfo info = UnifiedAdInfo.fromKsInterstitial(adSlot.getSlotId(), adSlot.getUnitId(), ads.get(i));
                    info.origin = origin;
                    info.appInfo = adSlot.getAppInfo();
                    info.webInfo = adSlot.getWebInfo();
                    info.priority = adSlot.getTemplate();
                    info.ratio = adSlot.getExpressViewWidth();
                    info.scale = adSlot.getExpressViewHeight();
                    try {
                        if("2".equals(adSlot.getWf_switch())) {
                            info.ecpm = ads.get(i).getECPM();
                            info.cpm = (String.format("%.2f",ads.get(i).getECPM() / 100f)).replace(",", ".");
                        }else {
                            info.cpm = adSlot.getCpm();
                        }
                    }catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    info.showCount = adSlot.getRty_cn();
                    info.floorPrice = adSlot.getWf_switch();
                    info.wfSort = adSlot.getWf_sort();
                    info.validTime = adSlot.getValid_time();
                    info.timestamp = System.currentTimeMillis() - adSlot.getStartFetchTime();
                    InteractionAdImpl ad = new InteractionAdImpl(ads.get(i), info, isBuff, adSlot);
                    // Ads are collected only when a listener exists. Fill events, and show events
                    // for direct loads, are reported for every ad either way.
                    if (listener != null) {
                        interactionAdList.add(ad);
                    }
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0;
                    if (!isBuff) {
                        AdEventReporter.reportShow(info);
                    }
                    BLogger.d("UAD_LOG", "请求KS插屏模版广告成功 " + ad.toString());
                }

                if (listener != null) {
                    listener.onLoad(interactionAdList);
                }
            }

            @Override
            public void onRequestResult(int i) {

            }
        });
    }

    /**
     * Loads a splash ad through an AdLoadRequest and delivers it as an AdHolder, either to the
     * full-screen listener or, for buffered loads, to the waterfall. The holder keeps the KS
     * splash ad in ksSplashScreenAd, which the full-screen branches of the bidding notifications
     * check last.
     */
    public static void loadFullScreenSplashAd(final UnionAdSlot adSlot, final AdLoadRequest request) {
        if (request == null) return;
        if (adSlot != null && sdkInitialized) {
            AdEventReporter.reportRealSlot(adSlot, "ks");
            long unitId = 0;
            try {
                unitId = Long.parseLong(adSlot.getUnitId());
            } catch (Exception ignore) {
            }
            final KsScene scene = new KsScene.Builder(unitId)
                    .build();
            KsLoadManager adManager = KsAdSDK.getLoadManager();
            if (adManager == null) {
                // A missing load manager takes no waterfall step; the full-screen listener gets
                // 60007 directly.
                request.fullScreenListener.onError(60007, "ks sdk not init");
                return;
            }

            // Prefix such as "42 unitId:123" added to each log line of this load, so interleaved
            // requests can be told apart.
            final String tag = adSlot.getSlotId() + " unitId:" + adSlot.getUnitId();

            BLogger.d("UAD_SPLASH_LOG", tag + "请求KS开屏广告：" + scene.getPosId());

            adManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onError(int i, String s) {
                    BLogger.e("UAD_SPLASH_LOG", tag + "ks onError");
                    if (!request.isBuff) {
                        AdEventReporter.reportSlotError(adSlot, "ks", 60007, i + ":" + s);
                    }
                    BLogger.e("UAD_SPLASH_LOG", tag + "请求KS开屏广告失败 " + i + " : " + s, true);
                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("ks");
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(i, s);
                        }
                    }
                }

                @Override
                public void onRequestResult(int i) {
                    BLogger.e("UAD_SPLASH_LOG", tag + "ks onRequestResult:" + i);
                }

                @Override
                public void onSplashScreenAdLoad(final KsSplashScreenAd ad) {
                    BLogger.e("UAD_SPLASH_LOG", tag + "ks onSplashScreenAdLoad");

                    // A null ad counts as no fill: direct loads report 60008, and routing follows
                    // the isFinished rule.
                    if (ad == null) {
                        if (request.isBuff) {
                            adSlot.getSlotId();
                        } else {
                            AdEventReporter.reportAdError(adSlot.getSlotId(),"ks", 60008, "");
                        }
                        BLogger.e("UAD_SPLASH_LOG", tag + "请求KS开屏广告无返回数据", true);
                        if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                            request.waterfallCallback.loadNextAd("ks");
                        } else {
                            if (request.fullScreenListener != null) {
                                request.fullScreenListener.onError(-1, "请求KS开屏广告无返回数据");
                            }
                        }
                        return;
                    }

                    UnifiedAdInfo info = UnifiedAdInfo.fromKsSplash(adSlot.getSlotId(), adSlot.getUnitId(), ad);
                    info.origin = request.origin;
                    info.appInfo = adSlot.getAppInfo();
                    info.webInfo = adSlot.getWebInfo();
                    try {
                        if("2".equals(adSlot.getWf_switch())) {
                            info.ecpm = ad.getECPM();
                            info.cpm = String.format("%.2f", ad.getECPM() / 100f).replace(",", ".");
                        }else {
                            info.cpm = adSlot.getCpm();
                        }
                    }catch (Exception e) {
                        BLogger.e("UAD_SPLASH_LOG", tag + "setCpm error:" + e.getMessage());
                    }
                    info.wfSort = adSlot.getWf_sort();
                    info.floorPrice = adSlot.getWf_switch();
                    info.secondaryPrice = "1";
                    info.unitId = adSlot.getUnitId();
                    info.validTime = adSlot.getValid_time();
                    info.timestamp = System.currentTimeMillis() - adSlot.getStartFetchTime();
                    // This AdHolder constructor takes only the info and a source tag, so the KS
                    // splash ad is attached afterwards through the field.
                    final AdHolder holder = new AdHolder(info, "ks");
                    holder.ksSplashScreenAd = ad;
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0;
                    if (!request.isBuff) {
                        AdEventReporter.reportShow(info);
                    }

                    if("2".equals(info.floorPrice)) {
                        BLogger.d("UAD_SPLASH_LOG",tag + "请求KS bidding开屏广告成功 cpm=" + holder.getAdInfo().cpm );
                    }else {
                        BLogger.d("UAD_SPLASH_LOG", tag + "请求KS开屏广告成功 cpm=" + holder.getAdInfo().cpm );
                    }

                    // Only buffered loads with a waterfall go to the waterfall; everything else
                    // goes to the full-screen listener.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(holder);
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onLoad(holder);
                        }
                    }
                }
            });
        } else {
            if (request.fullScreenListener != null) {
                request.fullScreenListener.onError(60006, "请求KS全屏开屏广告错误");
            }
            // 60001 marks a null slot with the SDK ready; 60006 marks an uninitialized SDK.
            AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0L, "ks", sdkInitialized ? 60001 : 60006, "");
            BLogger.e("UAD_SPLASH_LOG", "请求KS全屏开屏广告错误60006", true);
        }
    }

    /**
     * Loads adCount template feed ads sized to the slot, or to the screen width when the slot
     * width is 0, and returns them to the listener as a list. Each ad's cpm follows the bidding
     * rule. Errors and empty fills advance an unfinished waterfall or go to the listener, and
     * fills never go to the waterfall.
     */
    public static void loadFeedAd(final UnionAdSlot adSlot, final UnionFeedAd.UnionFeedAdListener listener, final WaterfallCallback callback, final String origin, final boolean isBuff) {
        if (adSlot != null && sdkInitialized) {
            float expressViewWidth;
            // A width of 0 means none was given, so the screen width in dp is used. Either way the
            // dp value is truncated to int before dpToPx; for example, 360.5 dp becomes 360.
            if (adSlot.getExpressViewWidth() == 0) {
                expressViewWidth = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            } else {
                expressViewWidth = adSlot.getExpressViewWidth();
            }
            int width = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) expressViewWidth);
            // Height has no fallback, so a slot height of 0 is passed through as 0 dp.
            float expressViewHeight = adSlot.getExpressViewHeight();
            int height = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) expressViewHeight);
            BLogger.d("UAD_FEED_LOG","请求KS信息流广告 unitId = " + adSlot.getUnitId() + " expressViewWidth=" + expressViewWidth + " width=" + width + " height=" + height);
            long unitId = 0;
            try {
                unitId = Long.parseLong(adSlot.getUnitId());
            } catch (Exception ignore) {
            }
            KsScene scene = new KsScene.Builder(unitId)
                    .width(width)
                    .height(height)
                    .adNum(adSlot.getAdCount())
                    .build();
            AdEventReporter.reportRealSlot(adSlot, "ks");
            KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ks");
                    } else {
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(adSlot, "ks", 60007, code + ":" + msg);
                    }
                    BLogger.e("UAD_FEED_LOG", "请求KS信息流模版广告失败 " + code + " : " + msg);
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> ads) {
                    if (ads == null || ads.size() == 0) {
                        if (callback != null && !callback.isFinished()) {
                            callback.loadNextAd("ks");
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求KS信息流模版广告无返回数据");
                            }
                        }
                        // Unlike the error path, the no-fill report is sent for buffered loads
                        // too.
                        AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                        BLogger.e("UAD_FEED_LOG", "请求KS信息流模版广告无返回数据");
                        return;
                    }
                    List<UnionFeedAd> nativeAdList = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        UnifiedAdInfo info = UnifiedAdInfo.fromKsFeed(adSlot.getSlotId(), adSlot.getUnitId(), ads.get(i));
                        info.origin = origin;
                        info.appInfo = adSlot.getAppInfo();
                        info.webInfo = adSlot.getWebInfo();
                        info.priority = adSlot.getTemplate();
                        info.ratio = adSlot.getExpressViewWidth();
                        info.scale = adSlot.getExpressViewHeight();
                        try {
                            if("2".equals(adSlot.getWf_switch())) {
                                info.ecpm = ads.get(i).getECPM();
                                info.cpm = (String.format("%.2f",ads.get(i).getECPM() / 100f)).replace(",", ".");
                            }else {
                                info.cpm = adSlot.getCpm();
                            }
                        } catch (Exception e) {
                            BLogger.d("UAD_FEED_LOG", " feedAd ks cpm error:" + e.getMessage());
                        }
                        info.floorPrice = adSlot.getWf_switch();
                        info.wfSort = adSlot.getWf_sort();
                        info.validTime = adSlot.getValid_time();
                        info.showCount = adSlot.getRty_cn();
                        UnionFeedAdImpl ad = new UnionFeedAdImpl(ads.get(i), info, isBuff, adSlot);
                        // Wrappers are kept only when there is a listener, but the fill is
                        // reported for each ad regardless.
                        if (listener != null) {
                            nativeAdList.add(ad);
                        }
                        AdEventReporter.reportAdFill(info);
                        BLogger.d("UAD_LOG", "请求KS信息流模版广告成功 " + ad.toString());
                    }
                    if (listener != null) {
                        listener.onLoad(nativeAdList);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError(60006, "请求KS信息流广告错误");
            }
            AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0L, "ks", sdkInitialized ? 60001 : 60006, "");
            BLogger.e("UAD_FEED_LOG", "请求KS信息流广告错误 60006", true);
        }
    }

    /**
     * Loads one template feed ad through an AdLoadRequest and returns it as an AdHolder, following
     * the same pattern as loadFullScreenVideoAd2. A buffered load with a waterfall goes to the
     * waterfall; everything else goes to the full-screen listener. Both failure paths consult
     * waterfallCallback.isCallError before advancing.
     */
    public static void loadFeedAd2(final UnionAdSlot adSlot, final AdLoadRequest request) {
        if (request == null) return;
        final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener = request.fullScreenListener;
        final WaterfallCallback callback = request.waterfallCallback;
        final String origin = request.origin;
        final boolean isBuff = request.isBuff;

        if (adSlot != null && sdkInitialized) {
            float expressViewWidth;
            if (adSlot.getExpressViewWidth() == 0) {
                expressViewWidth = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            } else {
                expressViewWidth = adSlot.getExpressViewWidth();
            }
            int width = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) expressViewWidth);
            float expressViewHeight = adSlot.getExpressViewHeight();
            int height = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) expressViewHeight);
            BLogger.d("UAD_FEED_LOG", "请求KS信息流广告 unitId = " + adSlot.getUnitId() + " expressViewWidth=" + expressViewWidth + " width=" + width + " height=" + height);
            long unitId = 0;
            try {
                unitId = Long.parseLong(adSlot.getUnitId());
            } catch (Exception ignore) {
            }
            // Only the width reaches the scene; the height computed above appears only in the log.
            KsScene scene = new KsScene.Builder(unitId)
                    .width(width)
                    .adNum(adSlot.getAdCount())
                    .build();

            AdEventReporter.cacheSlot(adSlot,"ks", isBuff);

            KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    // The whole error path is wrapped, so an exception from logging, reporting or
                    // a callback is swallowed rather than propagating into the SDK's listener
                    // call.
                    try {
                        BLogger.e("UAD_FEED_LOG", "请求KS信息流模版广告失败 " + code + " : " + msg);
                        if (!isBuff) {
                            AdEventReporter.reportSlotError(adSlot, "ks", 60007, code + ":" + msg);
                        }

                        if (callback != null) {
                            if (!callback.isCallError(code, msg)) {
                                callback.loadNextAd("ks");
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(code, msg);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> ksFeedAds) {
                    // Unlike the other no-fill paths, this one uses isCallError with code -1. When
                    // a waterfall is attached, the listener is not told.
                    if (ksFeedAds == null || ksFeedAds.size() == 0) {
                        if (callback != null) {
                            if (!callback.isCallError(-1, "请求KS模板信息流广告无返回数据")) {
                                callback.loadNextAd("ks");
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求KS模板信息流广告无返回数据");
                            }
                        }
                        AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");

                        BLogger.e("UAD_FEED_LOG", "请求KS模板信息流广告无返回数据");
                        return;
                    }

                    // Only the first returned feed ad is kept.
                    UnifiedAdInfo info = UnifiedAdInfo.fromKsFeed(adSlot.getSlotId(), adSlot.getUnitId(), ksFeedAds.get(0));
                    info.origin = origin;
                    info.appInfo = adSlot.getAppInfo();
                    info.webInfo = adSlot.getWebInfo();
                    info.priority = adSlot.getTemplate();
                    info.ratio = adSlot.getExpressViewWidth();
                    info.scale = adSlot.getExpressViewHeight();
                    try {
                        if("2".equals(adSlot.getWf_switch())) {
                            info.ecpm = ksFeedAds.get(0).getECPM();
                            info.cpm = String.format("%.2f",ksFeedAds.get(0).getECPM() / 100f).replace(",", ".");
                        }else {
                            info.cpm = adSlot.getCpm();
                        }

                    }catch (Exception e) {
                        BLogger.d("UAD_FEED_LOG", " feedAd ks cpm error:" + e.getMessage());
                    }
                    info.floorPrice = adSlot.getWf_switch();
                    info.wfSort = adSlot.getWf_sort();
                    info.validTime = adSlot.getValid_time();
                    info.showCount = adSlot.getRty_cn();

                    final AdHolder holder = new AdHolder(ksFeedAds.get(0), info);
                    AdEventReporter.reportAdFill(info);
                    info.timestamp = 0;
                    if (!isBuff) {
                        AdEventReporter.reportShow(info);
                    }
                    BLogger.d("UAD_FEED_LOG", "请求KS信息流视频广告成功:" + info.cpm);

                    if (callback != null && isBuff) {
                        callback.onLoaded(holder);
                    } else {
                        if (listener != null) {
                            listener.onLoad(holder);
                        }
                    }
                }
            });

        } else {
            // Failure before any request; buffered loads skip the error report.
            if (listener != null) {
                listener.onError(60006, "请求KS全屏信息流广告错误");
            }
            if (isBuff) {
               if (adSlot != null) {
                   adSlot.getSlotId();
               }
            } else {
                AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0L, "ks", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("UAD_FEED_LOG", "KSFull 请求KS全屏信息流广告错误60006 isBuff:" + isBuff, true);
        }
    }

    /**
     * Returns the screen width in dp plus 0.5, so the caller's (int) cast rounds to the nearest
     * dp. Example: 1080 px at density 2.75 gives 392.73 + 0.5 = 393.23, cast to 393. A null
     * context yields 640, and a non-positive density is treated as 1.
     */
    private static float getScreenWidthDp(Context context) {
        if (context == null) {
            return 640f;
        }
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1;
        }
        return context.getResources().getDisplayMetrics().widthPixels / density + 0.5f;
    }

    /**
     * Initializes and starts the KS SDK in two cases: a non-empty appId arrives before the SDK has
     * reported success, or an appId arrives that differs from the stored one. Example: init("A")
     * runs; after success, init("A") again is skipped, while init("B") runs again. A failed init
     * leaves sdkInitialized false, so a repeat call with the same id retries. Exceptions from init
     * or start are reported with code 0 and swallowed.
     */
    public static void initSdk(Context context, String appId, boolean debug) {
        try {
            if ((!TextUtils.isEmpty(appId) && !sdkInitialized) || (!TextUtils.isEmpty(KsAdAdapter.appId) && !KsAdAdapter.appId.equals(appId))) {
                KsAdSDK.init(context, new SdkConfig.Builder()
                        .appId(appId)
                        .appName(context.getPackageName())
                        .showNotification(true)
                        .customController(new KsCustomController() {
                            @Override
                            public boolean canReadLocation() {
                                return false;
                            }

                            @Override
                            public boolean canUseMacAddress() {
                                return false;
                            }

                            @Override
                            public boolean canUsePhoneState() {
                                return false;
                            }

                            @Override
                            public String getImei() {
                                return GlobalConfig.getImei();
                            }

                            @Override
                            public boolean canUseOaid() {
                                return false;
                            }

                            @Override
                            public String getOaid() {
                                return GlobalConfig.getOAID();
                            }

                            @Override
                            public String getAndroidId() {
                                return GlobalConfig.getAndroidId();
                            }

                            @Override
                            public boolean canReadInstalledPackages() {
                                return false;
                            }

                            @Override
                            public List<String> getInstalledPackages() {
                               return PackageUtil.getInstance().getInstalledPackages(context);
                            }

                            @Override
                            public boolean canUseNetworkState() {
                                return false;
                            }

                            @Override
                            public String getMacAddress() {
                                return GlobalConfig.getMac();
                            }
                        })
                        .setStartCallback(new KsInitCallback() {
                            @Override
                            public void onSuccess() {
                                // The only place sdkInitialized becomes true, which unblocks the
                                // guarded loaders.
                                sdkInitialized = true;
                                AdEventReporter.reportAdInit("ks", 1, "");

                                BLogger.d("UAD_LOG", "快手SDK初始化成功", true);
                            }

                            @Override
                            public void onFail(int i, String s) {
                                // On failure the SDK's code and message are reported, and
                                // sdkInitialized keeps its previous value.
                                AdEventReporter.reportAdInit("ks", i, s);
                                BLogger.e("UAD_LOG", "快手SDK初始化失败" + i + "：" + s, true);
                            }
                        })
                        .debug(debug)
                        .build());
                // start() follows init(), and appId is stored only after both return without
                // throwing.
                KsAdSDK.start();
                KsAdAdapter.appId = appId;
            }
        } catch (Exception e) {
            AdEventReporter.reportAdInit("ks", 0, e.getMessage() == null ? "" : e.getMessage());
            BLogger.e("UAD_LOG", "快手SDK初始化失败", true);
            e.printStackTrace();
        }
    }

    /**
     * Tells the winning KS ad which price it beat, via setBidEcpm(winner ecpm, second price),
     * where prices are cpm strings multiplied by 100. The winner's type picks the branch; except
     * for reward ads, the loser must be the same type. Any exception, such as an unparseable cpm,
     * is caught and reported as a third_bidding_win error, and the compare-cpm event is sent only
     * when no exception occurs.
     */
    public static void sendWinNotification(long slotId, Object winAd, Object loseAd) {
        try {
            if (winAd instanceof UnionRewardVideoAd) {
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    double cpm = 0;
                    // For reward ads, the loser's price is used when the loser is also a reward
                    // ad, and a loser cpm of "1" is replaced by the slot's lowest cpm. Example:
                    // loser "8.5" gives 850; loser "1" with a lowest cpm of 5 gives 500.
                    if(loseAd!= null && (loseAd instanceof UnionRewardVideoAd)) {
                        int cpm2 = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) loseAd).getAdInfo().slotId);
                        cpm = Double.parseDouble( ("1".equals(((UnionRewardVideoAd) loseAd).getAdInfo().cpm) ? String.valueOf(cpm2) : ((UnionRewardVideoAd) loseAd).getAdInfo().cpm) ) * 100.0;

                        BiddingReportData reportData = BiddingReportHelper.buildWinReportData("ks", (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) loseAd);
                        // A non-empty source from the report helper overrides the price and is
                        // recorded on the loser. Example: reportCpm 9.2 gives 920 for the winner,
                        // plus lossPrice "9.2" and bidPrice set to the source.
                        if(!TextUtils.isEmpty(reportData.getSource())) {
                            cpm = reportData.getReportCpm() * 100.0;
                            ((UnionRewardVideoAd) loseAd).getAdInfo().lossPrice = cpm / 100.0 + "";
                            ((UnionRewardVideoAd) loseAd).getAdInfo().bidPrice = reportData.getSource();
                        }

                    }else {
                        // Without a reward loser, the slot's average cpm times 100 is used; for
                        // example, 6.0 gives 600.
                        cpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                    }
                    BLogger.d("UAD_BIDDING_LOG", "KS sendWinNotification setBidEcpm=" + ((UnionRewardVideoAd) winAd).getAdInfo().ecpm,true);
                    ((RewardVideoAdWrapper) winAd).ksRewardVideoAd.setBidEcpm(((UnionRewardVideoAd) winAd).getAdInfo().ecpm, (long) cpm);
                    AdEventReporter.reportCompareCpm("ks", slotId,((UnionRewardVideoAd) winAd).getAdInfo() , loseAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionSplashAd && loseAd instanceof UnionSplashAd) {
                if (winAd != null && ((UnionSplashAd) winAd).getAdInfo() != null) {

                    // The loser's cpm string times 100, truncated to long: "12.34" gives 1234. A
                    // non-numeric or null cpm throws and ends in the catch below.
                    long cpm = (long)(Double.parseDouble(  (((UnionSplashAd) loseAd).getAdInfo().cpm) ) * 100.0d);

                    BLogger.d("UAD_BIDDING_LOG", "开屏KS sendWinNotification setBidEcpm=" + cpm,true);

                    ((UnionSplashAd) winAd).getKsSplashAd().setBidEcpm(((UnionSplashAd) winAd).getAdInfo().ecpm, cpm);
                    AdEventReporter.reportCompareCpm("ks", slotId,((UnionSplashAd) winAd).getAdInfo() , loseAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionInteractionAd && loseAd instanceof UnionInteractionAd) {
                if (winAd != null && ((UnionInteractionAd) winAd).getAdInfo() != null) {

                    BLogger.d("UAD_BIDDING_LOG", "插屏KS sendWinNotification setBidEcpm=" + ((UnionInteractionAd) winAd).getAdInfo().ecpm,true);

                    long cpm = (long) (Double.parseDouble(  (((UnionInteractionAd) loseAd).getAdInfo().cpm) ) * 100.0d);

                    ((UnionInteractionAd) winAd).getKsInterstitialAd().setBidEcpm(((UnionInteractionAd) winAd).getAdInfo().ecpm, cpm);
                    AdEventReporter.reportCompareCpm("ks", slotId, ((UnionInteractionAd) winAd).getAdInfo(), loseAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFeedAd&& loseAd instanceof UnionFeedAd) {
                if (winAd != null && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG", "ks feed sendWinNotification setBidEcpm=" + ((UnionFeedAd) winAd).getAdInfo().ecpm,true);
                    long cpm = (long) (Double.parseDouble(  (((UnionFeedAd) loseAd).getAdInfo().cpm) ) * 100.0d);
                    ((UnionFeedAd) winAd).getKsFeedAd().setBidEcpm(((UnionFeedAd) winAd).getAdInfo().ecpm, cpm);
                    AdEventReporter.reportCompareCpm("ks", slotId, ((UnionFeedAd) winAd).getAdInfo(), loseAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFullScreenVideoAd&& loseAd instanceof UnionFullScreenVideoAd) {
                if (winAd != null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FULL_LOG", "ks full sendWinNotification setBidEcpm=" + ((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm,true);

                    long cpm = (long) BiddingCacheManager.getMaxCpmAllSlots();
                    if(loseAd!= null) {
                        cpm = (long)(Double.parseDouble( (((UnionFullScreenVideoAd) loseAd).getAdInfo().cpm )) * 100.0);
                    }
                    // A price of 0 or below falls back to the slot's average cpm times 100.
                    if(cpm <= 0) {
                        cpm =(long)( AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0);
                    }
                    // The AdHolder may carry a full-screen video, interstitial or splash KS ad.
                    // The fields are checked in that order, and only the first non-null one
                    // receives the price; if none is set, only the compare report is sent.
                    if( ((AdHolder)winAd).ksFullScreenVideoAd != null) {
                        ((AdHolder)winAd).ksFullScreenVideoAd.setBidEcpm(((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm,  cpm);
                    }else if( ((AdHolder)winAd).ksInterstitialAd != null) {
                        ((AdHolder)winAd).ksInterstitialAd.setBidEcpm(((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm,  cpm);
                    }else if( ((AdHolder)winAd).ksSplashScreenAd != null) {
                        ((AdHolder)winAd).ksSplashScreenAd.setBidEcpm(((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm,  cpm);
                    }
                    AdEventReporter.reportCompareCpm("ks", slotId, ((UnionFullScreenVideoAd) winAd).getAdInfo(), loseAd, "third_bidding_win");
                }
            }
        } catch (Exception e) {
            // Errors are reported rather than rethrown, so callers get no failure signal from this
            // method.
            AdEventReporter.reportThirdBiddingError("ks", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Tells the losing KS ad that it lost, via reportAdExposureFailed with reason 2 and the
     * winner's price times 100 in winEcpm. A branch matches when either side has the type, and
     * then both sides are cast to it. A mismatched or null side therefore throws, and the catch
     * logs and reports it as a third_bidding_loss error.
     */
    public static void sendLossNotification(long slotId, Object winAd, Object loseAd) {
        try {
            if (winAd instanceof UnionRewardVideoAd||  loseAd instanceof UnionRewardVideoAd) {
                // With a reward winner, the winner's price times 100 is used, with a cpm of "1"
                // swapped for the slot's lowest cpm, as in sendWinNotification.
                if(winAd!= null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    int winCpm2 = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winAd).getAdInfo().slotId);
                    double winCpm = Double.parseDouble( ("1".equals(((UnionRewardVideoAd) winAd).getAdInfo().cpm) ? String.valueOf(winCpm2) : ((UnionRewardVideoAd) winAd).getAdInfo().cpm) ) * 100.0;

                    // win_bidder name of the winning network
                    String source = "tt";
                    // The label is used only in the log lines: "gdt" becomes "ylh", "tt" stays
                    // "tt", and any other source becomes "ks".
                    if("gdt".equals(((UnionRewardVideoAd) winAd).getAdInfo().source)) {
                        source = "ylh";
                    }else if(!"tt".equals(((UnionRewardVideoAd) winAd).getAdInfo().source)) {
                        source = "ks";
                    }

                    BLogger.d("UAD_BIDDING_LOG", "KS sendLossNotification reportPrice=" + winCpm + " win_bidder=" + source,true);

                    BiddingReportData reportData = BiddingReportHelper.buildLossReportData("ks",(UnionRewardVideoAd)winAd, (UnionRewardVideoAd)loseAd);

                    // An override from the report helper replaces the winner price and is stored
                    // on the losing ad's info, the same way as in the win path.
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        winCpm = reportData.getReportCpm() * 100.0;
                        ((UnionRewardVideoAd) loseAd).getAdInfo().lossPrice = winCpm / 100.0 + "";
                        ((UnionRewardVideoAd) loseAd).getAdInfo().bidPrice = reportData.getSource();

                        BLogger.e("UAD_BIDDING_LOG", "KS sendLossNotification reportPrice2=" + winCpm + " win_bidder=" + source,true);
                    }

                    AdExposureFailedReason reasonInfo = new AdExposureFailedReason();

                    // winEcpm is an int, so the fraction is dropped: 1234.9 becomes 1234.
                    reasonInfo.winEcpm = (int) winCpm;

                    ((RewardVideoAdWrapper) loseAd).ksRewardVideoAd.reportAdExposureFailed(2, reasonInfo);
                    AdEventReporter.reportCompareCpm("ks", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), loseAd, "third_bidding_loss");
                } else if (winAd == null && loseAd != null) {
                    // With no winner, the slot's average cpm is passed to winEcpm exactly as
                    // getAvgCpm returns it, and the compare report gets a null winner info.
                    double winCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "KS sendLossNotification avgCpm=" + winCpm + " win_bidder=onLine",true);

                    AdExposureFailedReason reasonInfo = new AdExposureFailedReason();

                    reasonInfo.winEcpm = (int) winCpm;

                    ((RewardVideoAdWrapper) loseAd).ksRewardVideoAd.reportAdExposureFailed(2, reasonInfo);
                    AdEventReporter.reportCompareCpm("ks", slotId, null, loseAd, "third_bidding_loss");
                }
            } else if (winAd instanceof UnionSplashAd || loseAd instanceof UnionSplashAd) {

                // Splash, interstitial and feed losses use the winner's cpm times 100 with no
                // fallback; for example, "3.5" gives 350.
                double winCpm = Double.parseDouble( ((UnionSplashAd) winAd).getAdInfo().cpm) * 100.0;

                AdExposureFailedReason reasonInfo = new AdExposureFailedReason();

                reasonInfo.winEcpm = (int) winCpm;

                ((UnionSplashAd)loseAd).getKsSplashAd().reportAdExposureFailed(2, reasonInfo);
                AdEventReporter.reportCompareCpm("ks", slotId, ((UnionSplashAd) winAd).getAdInfo(), loseAd, "third_bidding_loss");

            } else if (winAd instanceof UnionInteractionAd|| loseAd instanceof UnionInteractionAd) {

                double winCpm = Double.parseDouble(((UnionInteractionAd) winAd).getAdInfo().cpm) * 100.0;

                AdExposureFailedReason reasonInfo = new AdExposureFailedReason();

                reasonInfo.winEcpm = (int) winCpm;

                ((UnionInteractionAd)loseAd).getKsInterstitialAd().reportAdExposureFailed(2, reasonInfo);
                AdEventReporter.reportCompareCpm("ks", slotId, ((UnionInteractionAd) winAd).getAdInfo(), loseAd , "third_bidding_loss");
            } else if (winAd instanceof UnionFeedAd|| loseAd instanceof UnionFeedAd) {
                double winCpm = Double.parseDouble( ((UnionFeedAd) winAd).getAdInfo().cpm) * 100.0;

                AdExposureFailedReason reasonInfo = new AdExposureFailedReason();

                reasonInfo.winEcpm = (int) winCpm;

                ((UnionFeedAd)loseAd).getKsFeedAd().reportAdExposureFailed(2, reasonInfo);
                AdEventReporter.reportCompareCpm("ks", slotId, ((UnionFeedAd) winAd).getAdInfo(), loseAd, "third_bidding_loss");
            } else if (winAd instanceof UnionFullScreenVideoAd|| loseAd instanceof UnionFullScreenVideoAd) {
                // Full-screen losses start from the slot's average cpm times 100 and raise it to
                // the winner's cpm times 100 when that is higher. Example: an average of 6.0 gives
                // 600 and a winner of "8.5" gives 850, so winEcpm is 850.
                double winCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;

                UnifiedAdInfo reportAdInfo = null;

                if(winAd!= null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {

                    reportAdInfo = ((UnionFullScreenVideoAd) winAd).getAdInfo();

                    if( winCpm < (Double.parseDouble(reportAdInfo.cpm) * 100.0)) {
                        winCpm = Double.parseDouble(reportAdInfo.cpm) * 100.0;
                    }

                }

                if (winCpm <= 0 ) {
                    winCpm =AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                }

                AdExposureFailedReason reasonInfo = new AdExposureFailedReason();

                reasonInfo.winEcpm = (int) winCpm;

                // As in the win path, the first non-null KS ad in the holder receives the failure
                // report, checked in the order full-screen video, interstitial, then splash.
                if( ((AdHolder)loseAd).ksFullScreenVideoAd != null) {
                    ((AdHolder)loseAd).ksFullScreenVideoAd.reportAdExposureFailed(2, reasonInfo);
                }else if( ((AdHolder)loseAd).ksInterstitialAd != null) {
                    ((AdHolder)loseAd).ksInterstitialAd.reportAdExposureFailed(2, reasonInfo);
                }else if( ((AdHolder)loseAd).ksSplashScreenAd != null) {
                    ((AdHolder)loseAd).ksSplashScreenAd.reportAdExposureFailed(2, reasonInfo);
                }

                // Without a winner info, a fresh info carrying only the computed price is
                // reported; for example, 600 becomes cpm "6.0".
                if(reportAdInfo == null) {
                    reportAdInfo = new UnifiedAdInfo();
                    reportAdInfo.cpm = winCpm / 100.0 + "";
                }

                AdEventReporter.reportCompareCpm("ks", slotId, reportAdInfo, loseAd, "third_bidding_loss");
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("ks", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }
}
