/*
 * Adapts the Baidu mobads SDK to the union ad layer. It starts the SDK once on a background
 * thread, then loads feed, express full-screen, interstitial, splash and reward video ads, and
 * reports auction wins and losses back to the SDK. Each load method builds an SDK ad object,
 * attaches a listener and calls load. The load callbacks turn the response into a UnifiedAdInfo,
 * priced from the response's ECPM level or from the slot, and pass it to a WaterfallCallback or
 * the caller's listener. Static state shared across calls: sdkInited gates most loads, appId and
 * reportDsp/reportEcpm feed reward requests, and installListenerMap links download clicks to
 * install reports.
 */
package com.lannevel.union.sdk.adxloader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.intercept.ActivityGuard;
import com.lannevel.union.sdk.ad.AdHolder;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.BiddingSplashHolder;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.ad.UnionFeedAdImpl;
import com.lannevel.union.sdk.bidding.AdFetchDispatcher;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.BiddingReportHelper;
import com.lannevel.union.sdk.bidding.DuplicateCreativeChecker;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

//百度广告适配
public final class SspAdManager {
    /**
     * Becomes true only in the SDK init success callback on the init thread, and nothing here
     * resets it. Until then, every loader that checks it fails fast with 60006 and initSdk keeps
     * passing its early-return check.
     */
    private static boolean sdkInited;
    /**
     * Integer price string for the best cached reward ad, written by updateReportEcpm and sent as
     * custom parameter B on reward requests. It keeps its last value until overwritten, and while
     * it is empty neither A nor B is sent.
     */
    public static String reportEcpm = "";
    /**
     * Source code of the best cached reward ad, written by setDspCode and sent as custom parameter
     * A beside reportEcpm. Both must be non-empty before either goes into a request.
     */
    public static String reportDsp = "";

    /**
     * Written by the init thread right after init() is invoked, without waiting for the success
     * callback. Later passed to ExtraParamsUtils for reward extra info, and still null if no init
     * thread has got that far.
     */
    private static String appId;

    /**
     * Requests template (express) feed ads for the slot's unit and gives every returned response
     * to the listener in a single onLoad list. With isBuff true the error and show reports are
     * skipped, but fill is still reported for each ad. For failures an unfinished callback takes
     * precedence over the listener, which then hears nothing.
     */
    public static void loadExpressFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener unionAdListener, final WaterfallCallback callback, final String origin, final boolean isBuff) {
        // Fails fast when there is no slot or the SDK has not yet reported init success. The
        // listener always gets 60006 here. The report uses 60001 when the SDK is ready but the
        // slot is missing, reported with slot id 0, and 60006 when the SDK is not ready.
        if (slot == null || !sdkInited) {
            if (unionAdListener != null) {
                unionAdListener.onError(60006, "请求ssp信息流广告错误");
            }
            // With isBuff true the error report is skipped; the listener call above and the log
            // below still run.
            if (isBuff) {


            } else {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "ssp", sdkInited ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "sspFull 请求ssp全屏信息流广告错误60006 isBuff:" + isBuff, true);
            return;
        }
        // Registers the slot with the reporter before the request goes out, passing isBuff along.
        AdEventReporter.cacheSlot(slot, "ssp", isBuff);
        BLogger.d("UAD_FEED_LOG", "请求ssp信息流广告 unitId = " + slot.getUnitId() + " expressViewWidth=" + slot.getExpressViewWidth());
        // A new native manager is built on every call from the app context and the slot's unit id,
        // so no manager state carries over between requests.
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(AdUnionTool.getAdTool().getContext(), slot.getUnitId());
        // Feed requests carry no extra request parameters.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .build();
        mBaiduNativeManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                try {
                    BLogger.e("UAD_FEED_LOG", "请求ssp模板信息流广告失败 msg" + i + " : " + s + " isBuff:" + isBuff, !isBuff);
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ssp");
                    } else {
                        if (unionAdListener != null) {
                            unionAdListener.onError(i, s);
                        }
                    }
                    // As in the guard, isBuff suppresses only the slot error report (60007 with
                    // "code:message"), not the hand-off.
                    if (isBuff) {

                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, i + ":" + s);
                    }
                    BLogger.e("UAD_FEED_LOG", "请求SSP信息流模版广告失败 " + i + " : " + s);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                try {
                    BLogger.e("UAD_FEED_LOG", "请求ssp模板信息流广告失败 msg" + i + " : " + s + " isBuff:" + isBuff, !isBuff);
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ssp");
                    } else {
                        if (unionAdListener != null) {
                            unionAdListener.onError(i, s);
                        }
                    }
                    if (isBuff) {

                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, i + ":" + s);
                    }
                    BLogger.e("UAD_FEED_LOG", "请求SSP信息流模版广告失败 " + i + " : " + s);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                // An empty or null list is treated as a no-fill. It goes to the waterfall or to
                // the listener with code -1, and is reported as 60008 whatever isBuff is.
                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ssp");
                    } else {
                        if (unionAdListener != null) {
                            unionAdListener.onError(-1, "请求SSP信息流模版广告无返回数据");
                        }
                    }

                    AdEventReporter.reportAdError(slot.getSlotId(), "ssp", 60008, "");
                    BLogger.e("UAD_FEED_LOG", "请求SSP信息流模版广告无返回数据");
                    return;
                }
                // Collects the wrappers so the listener receives one onLoad call for the whole
                // batch rather than one per response.
                List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each response gets its own info, onto which slot settings are copied.
                    // Template goes into priority, and the express view width and height into
                    // ratio and scale.
                    final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduExpressResponse(slot.getSlotId(), slot.getUnitId(), list.get(i));
                    adInfo.origin = origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.priority = slot.getTemplate();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    try {
                        // When wf_switch is "2" the price comes from the response's ECPM level,
                        // otherwise from the slot's cpm. Example: level "1250" gives ecpm 1250,
                        // cpm "12.50" and ecpmLevel "1250". The comma replacement keeps a dot when
                        // the default locale formats decimals with a comma. If parsing throws,
                        // only a debug line is logged, and ecpm and cpm keep whatever the factory
                        // set.
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = Integer.parseInt(list.get(i).getECPMLevel());
                            adInfo.cpm = String.format("%.2f", Float.parseFloat(list.get(i).getECPMLevel()) / 100).replace(",", ".");
                            adInfo.ecpmLevel = list.get(i).getECPMLevel();
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception ex) {
                        BLogger.d("UAD_FEED_LOG", "FeedAd ssp cpm error:" + ex.getMessage());
                    }
                    // wf_switch is also stored as floorPrice, which buildBidParams later turns
                    // into bid_t.
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.showCount = slot.getRty_cn();

                    // The wrapper keeps the raw response, the info, isBuff and the slot. It is
                    // collected only when a listener exists, but fill is reported either way.
                    UnionFeedAdImpl unionFeedAd = new UnionFeedAdImpl(list.get(i), adInfo, isBuff, slot);
                    if (unionAdListener != null) {
                        unionFeedAds.add(unionFeedAd);
                    }
                    AdEventReporter.reportAdFill(adInfo);
                    // timestamp is reset to 0 after the fill report, so the show report and later
                    // events carry 0.
                    adInfo.timestamp = 0;
                    // Only requests with isBuff false report show at load time.
                    if (!isBuff) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("UAD_FEED_LOG", "请求SSP信息流模版广告成功:" + adInfo.cpm);
                }
                if (unionAdListener != null) {
                    unionAdListener.onLoad(unionFeedAds);
                }
            }

            // Video download and landing-page close events are ignored for template feed ads; the
            // same applies to the two callbacks after this one.
            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onLpClosed() {

            }
        });
    }

    /**
     * Loads template feed ads to be used as a full-screen ad through an AdLoadRequest. Unlike
     * loadExpressFeedAd, failures with a waterfall go through isCallError, and each response is
     * delivered on its own. A list of three responses therefore yields three onLoaded or onLoad
     * calls, each with its own AdHolder.
     */
    public static void loadExpressFullScreenAd(final UnionAdSlot slot, final AdLoadRequest request) {
        // Without a request there is nowhere to deliver a result, so the call returns without
        // reporting anything.
        if (request == null) {
            return;
        }
        // The listener gets 60006. The report code depends on sdkInited, is skipped when isBuff is
        // true, and a null slot is reported with slot id 0.
        if (slot == null || !sdkInited) {
            if (request.fullScreenListener != null) {
                request.fullScreenListener.onError(60006, "请求ssp全屏信息流广告错误");
            }

            if (request.isBuff) {


            } else {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "ssp", sdkInited ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "sspFull 请求ssp全屏信息流广告错误60006 isBuff:" + request.isBuff, true);
            return;
        }
        // Slot registration and logging match loadExpressFeedAd, with isBuff taken from the
        // request.
        AdEventReporter.cacheSlot(slot, "ssp", request.isBuff);
        BLogger.d("UAD_FEED_LOG", "请求ssp信息流广告 unitId = " + slot.getUnitId() + " expressViewWidth=" + slot.getExpressViewWidth());
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(AdUnionTool.getAdTool().getContext(), slot.getUnitId());
        RequestParameters requestParameters = new RequestParameters.Builder()
                .build();
        mBaiduNativeManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                try {
                    BLogger.e("UAD_FEED_LOG", "请求ssp模板信息流广告失败 msg" + i + " : " + s + " isBuff:" + request.isBuff, !request.isBuff);
                    // The error report comes before the hand-off here, and only for requests with
                    // isBuff false.
                    if (request.isBuff) {


                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, i + ":" + s);
                    }
                    // With a waterfall present, a true result from isCallError ends handling here
                    // and false moves to the next source. The listener hears errors only when
                    // there is no waterfall at all, and isFinished is not consulted on this path.
                    if (request.waterfallCallback != null) {
                        if (!request.waterfallCallback.isCallError(i, s)) {
                            request.waterfallCallback.loadNextAd("ssp");
                        }
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(i, s);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                try {
                    // Same flow as onNativeFail, logged only with the SDK code and message.
                    BLogger.e("UAD_FEED_LOG", "请求SSP信息流模版广告失败 " + i + " : " + s);
                    if (request.isBuff) {


                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, i + ":" + s);
                    }
                    if (request.waterfallCallback != null) {
                        if (!request.waterfallCallback.isCallError(i, s)) {
                            request.waterfallCallback.loadNextAd("ssp");
                        }
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(i, s);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                // An empty result also goes through isCallError, with code -1, and is reported as
                // 60008 even for isBuff requests.
                if (list == null || list.size() == 0) {
                    if (request.waterfallCallback != null) {
                        if (!request.waterfallCallback.isCallError(-1, "请求SSP模板信息流广告无返回数据")) {
                            request.waterfallCallback.loadNextAd("ssp");
                        }
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(-1, "请求SSP模板信息流广告无返回数据");
                        }
                    }

                    AdEventReporter.reportAdError(slot.getSlotId(), "ssp", 60008, "");
                    BLogger.e("UAD_FEED_LOG", "请求SSP模板信息流广告无返回数据");
                    return;
                }

                for (int i = 0; i < list.size(); i++) {
                    // Info is built and priced exactly as in loadExpressFeedAd, except that origin
                    // comes from the request.
                    final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduExpressResponse(slot.getSlotId(), slot.getUnitId(), list.get(i));
                    adInfo.origin = request.origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.priority = slot.getTemplate();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();

                    try {
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = Integer.parseInt(list.get(i).getECPMLevel());
                            adInfo.cpm = String.format("%.2f", Float.parseFloat(list.get(i).getECPMLevel()) / 100).replace(",", ".");
                            adInfo.ecpmLevel = list.get(i).getECPMLevel();
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception ex) {
                        BLogger.d("UAD_FEED_LOG", "FeedAd ssp cpm error:" + ex.getMessage());
                    }
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.showCount = slot.getRty_cn();

                    // AdHolder pairs the raw express response with its info; it is the object
                    // given to the waterfall or the listener.
                    AdHolder adHolder = new AdHolder(list.get(i), adInfo);
                    AdEventReporter.reportAdFill(adInfo);
                    adInfo.timestamp = 0;
                    // Show is reported at load time only for requests with isBuff false.
                    if (!request.isBuff) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("UAD_FEED_LOG", "请求SSP信息流模版广告成功:" + adInfo.cpm);
                    // Only isBuff requests with a waterfall deliver to it. A request with isBuff
                    // false goes to fullScreenListener even when a waterfall was supplied.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(adHolder);
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onLoad(adHolder);
                        }
                    }
                }
            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onLpClosed() {

            }
        });
    }

    /**
     * Tells the SDK its ad, bidderA, won, and passes the runner-up bidderB's price, ADN code and
     * floor mode through biddingSuccess. The branch follows bidderA's type; outside reward video,
     * bidderB must be of the same type. Every branch then reports the comparison as
     * third_bidding_win. Any exception is caught and reported as a third_bidding_win error.
     */
    public static void sendWinNotification(long slotId, Object bidderA, Object bidderB) {
        try {
            if (bidderA instanceof UnionRewardVideoAd) {
                if (bidderA != null && ((UnionRewardVideoAd) bidderA).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendWinNotification setBidEcpm=" + ((UnionRewardVideoAd) bidderA).getAdInfo().ecpm, true);
                    // lowerCpm holds the price on the ECPM scale, which is cpm × 100; adn starts
                    // at 10 and floorPrice empty until a runner-up supplies them.
                    double lowerCpm = 0f;
                    String source = "";
                    String adn = "10";
                    String floorPrice = "";
                    // With a reward runner-up, its cpm sets the price, and a cpm of exactly "1" is
                    // replaced by its slot's lowest cpm. Example: lowest cpm 5 gives "5" and
                    // lowerCpm 500; cpm "3.5" gives 350.
                    if (bidderB != null && bidderB instanceof UnionRewardVideoAd && ((UnionRewardVideoAd) bidderB).getAdInfo() != null) {
                        int lowCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) bidderB).getAdInfo().slotId);
                        String tmpCpm = "1".equals(((UnionRewardVideoAd) bidderB).getAdInfo().cpm) ? String.valueOf(lowCpm) : ((UnionRewardVideoAd) bidderB).getAdInfo().cpm;
                        lowerCpm = Double.parseDouble(tmpCpm) * 100;
                        BiddingReportData reportData = BiddingReportHelper.buildWinReportData("ssp", (UnionRewardVideoAd) bidderA, (UnionRewardVideoAd) bidderB);
                        // When the helper returns a source, its report cpm overrides the price and
                        // is written onto the runner-up: price / 100 as lossPrice and the source
                        // as bidPrice. Example: report cpm 4.5 gives lowerCpm 450 and lossPrice
                        // "4.5".
                        if (!TextUtils.isEmpty(reportData.getSource())) {
                            lowerCpm = reportData.getReportCpm() * 100;
                            ((UnionRewardVideoAd) bidderB).getAdInfo().lossPrice = lowerCpm / 100 + "";
                            ((UnionRewardVideoAd) bidderB).getAdInfo().bidPrice = reportData.getSource();
                        }

                        // source, adn and floorPrice describe the runner-up, not the winner.
                        // Example: a gdt runner-up with floorPrice "1" gives adn "2" and bid_t 2.
                        source = ((UnionRewardVideoAd) bidderB).getAdInfo().source;
                        adn = mapAdnCode(source);
                        floorPrice = ((UnionRewardVideoAd) bidderB).getAdInfo().floorPrice;
                    } else {
                        // With no reward runner-up, the slot's average cpm × 100 is sent, with adn
                        // 10 and empty floor price, so bid_t is 4.
                        lowerCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                    }
                    ((RewardVideoAdWrapper) bidderA).rewardAd.biddingSuccess(buildBidParams(lowerCpm, adn, floorPrice), new NoopBiddingListener());
                    // The comparison report pairs the winner's info with the raw runner-up object.
                    AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionRewardVideoAd) bidderA).getAdInfo(), bidderB, "third_bidding_win");
                }
            } else if (bidderA instanceof UnionSplashAd && bidderB instanceof UnionSplashAd) {
                // The splash, interaction, feed and full-screen branches send the runner-up's
                // integer ecpm as it is, without the ×100 step used for reward video.
                if (bidderA != null && ((UnionSplashAd) bidderA).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "SSP开屏 " + " sendWinNotification setBidEcpm=" + ((UnionSplashAd) bidderA).getAdInfo().ecpm, true);
                    String floorPrice = "";
                    String source = "";
                    String adn = "10";
                    // ADN code and floor mode come from the runner-up when it has info; otherwise
                    // adn stays 10 and floorPrice stays empty.
                    if (bidderB != null && ((UnionSplashAd) bidderB).getAdInfo() != null) {
                        floorPrice = ((UnionSplashAd) bidderB).getAdInfo().floorPrice;
                        source = ((UnionSplashAd) bidderB).getAdInfo().source;
                        adn = mapAdnCode(source);
                    }
                    ((UnionSplashAd) bidderA).getBdSplashAd().biddingSuccess(buildBidParams(((UnionSplashAd) bidderB).getAdInfo().ecpm, adn, floorPrice), new NoopBiddingListener());
                    AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionSplashAd) bidderA).getAdInfo(), bidderB, "third_bidding_win");
                }
            } else if (bidderA instanceof UnionInteractionAd && bidderB instanceof UnionInteractionAd) {

                if (bidderA != null && ((UnionInteractionAd) bidderA).getAdInfo() != null) {
                    // Same scheme as the splash branch, sent through the winner's express
                    // interstitial object.
                    BLogger.d("UAD_BIDDING_LOG", "SSP插屏  sendWinNotification setBidEcpm=" + ((UnionInteractionAd) bidderA).getAdInfo().ecpm, true);
                    String adn = "10";
                    String floorPrice = "";
                    String source = "";
                    if (bidderB != null && ((UnionInteractionAd) bidderB).getAdInfo() != null) {
                        floorPrice = ((UnionInteractionAd) bidderB).getAdInfo().floorPrice;
                        source = ((UnionInteractionAd) bidderB).getAdInfo().source;
                        adn = mapAdnCode(source);
                    }
                    ((UnionInteractionAd) bidderA).getBdExpressInterstitialAd().biddingSuccess(buildBidParams(((UnionInteractionAd) bidderB).getAdInfo().ecpm, adn, floorPrice), new NoopBiddingListener());
                    AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionInteractionAd) bidderA).getAdInfo(), bidderB, "third_bidding_win");
                }
            } else if (bidderA instanceof UnionFeedAd && bidderB instanceof UnionFeedAd) {
                if (bidderA != null && ((UnionFeedAd) bidderA).getAdInfo() != null) {
                    // The feed branch reads the runner-up's ecpm into bidEcpm after taking its
                    // source and floor mode.
                    BLogger.d("UAD_FEED_LOG", "ssp feed sendWinNotification setBidEcpm=" + ((UnionFeedAd) bidderA).getAdInfo().ecpm, true);
                    String adn = "10";
                    String floorPrice = "";
                    String source = "";
                    if (bidderB != null && ((UnionFeedAd) bidderB).getAdInfo() != null) {
                        floorPrice = ((UnionFeedAd) bidderB).getAdInfo().floorPrice;
                        source = ((UnionFeedAd) bidderB).getAdInfo().source;
                        adn = mapAdnCode(source);
                    }
                    int bidEcpm = ((UnionFeedAd) bidderB).getAdInfo().ecpm;
                    // A feed winner holds either a self-rendered or a template SDK object, checked
                    // in that order, and whichever is set gets the notice. If neither is set, only
                    // the comparison is reported.
                    if (((UnionFeedAd) bidderA).getSspFeedAd() != null) {
                        //百度自渲染
                        ((UnionFeedAd) bidderA).getSspFeedAd().biddingSuccess(buildBidParams(bidEcpm, adn, floorPrice), new NoopBiddingListener());
                    } else if (((UnionFeedAd) bidderA).getSspExpressFeedAd() != null) {
                        //百度模板
                        ((UnionFeedAd) bidderA).getSspExpressFeedAd().biddingSuccess(buildBidParams(bidEcpm, adn, floorPrice), new NoopBiddingListener());
                    }
                    AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionFeedAd) bidderA).getAdInfo(), bidderB, "third_bidding_win");
                }
            } else if (bidderA instanceof UnionFullScreenVideoAd && bidderB instanceof UnionFullScreenVideoAd) {
                if (bidderA != null && ((UnionFullScreenVideoAd) bidderA).getAdInfo() != null) {
                    // bidderA is checked as UnionFullScreenVideoAd but cast to AdHolder for its
                    // SDK objects.
                    BLogger.d("UAD_FULL_LOG", "ssp full sendWinNotification setBidEcpm=" + ((UnionFullScreenVideoAd) bidderA).getAdInfo().ecpm, true);
                    String adn = "10";
                    String floorPrice = "";
                    String source = "";
                    if (bidderB != null && ((UnionFullScreenVideoAd) bidderB).getAdInfo() != null) {
                        floorPrice = ((UnionFullScreenVideoAd) bidderB).getAdInfo().floorPrice;
                        source = ((UnionFullScreenVideoAd) bidderB).getAdInfo().source;
                        adn = mapAdnCode(source);

                    }
                    int bidEcpm = ((UnionFullScreenVideoAd) bidderB).getAdInfo().ecpm;
                    // The first non-null SDK object, checked in the order interstitial,
                    // full-screen, splash, receives biddingSuccess.
                    if (((AdHolder) bidderA).expressInterstitialAd != null) {
                        //百度模板
                        ((AdHolder) bidderA).expressInterstitialAd.biddingSuccess(buildBidParams(bidEcpm, adn, floorPrice), new NoopBiddingListener());
                    } else if (((AdHolder) bidderA).fullScreenAd != null) {
                        ((AdHolder) bidderA).fullScreenAd.biddingSuccess(buildBidParams(bidEcpm, adn, floorPrice), new NoopBiddingListener());

                    } else if (((AdHolder) bidderA).bdSplashAd != null) {
                        ((AdHolder) bidderA).bdSplashAd.biddingSuccess(buildBidParams(bidEcpm, adn, floorPrice), new NoopBiddingListener());

                    }
                    AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionFullScreenVideoAd) bidderA).getAdInfo(), bidderB, "third_bidding_win");
                }
            }
        } catch (Exception ex) {
            AdEventReporter.reportThirdBiddingError("ssp", slotId, "third_bidding_win", ex.getLocalizedMessage());
        }
    }

    /**
     * Builds the ordered parameter map for biddingSuccess and biddingFail. ecpm is truncated to
     * int, adn is parsed from the code string, and ad_time is the current epoch second. bid_t
     * follows the floor mode: "2" gives 3, "1" gives 2, anything else or empty gives 4. Example:
     * (450.7, "2", "2") gives ecpm 450, adn 2, bid_t 3. A non-numeric adn would throw
     * NumberFormatException, but mapAdnCode only returns digits.
     */
    private static LinkedHashMap<String, Object> buildBidParams(double ecpm, String adn, String floorPrice) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ecpm", (int) ecpm);
        params.put("adn", Integer.parseInt(adn));//DSP(ADN) 枚举值
        params.put("ad_time", System.currentTimeMillis() / 1000);
        // The default 4 covers a null, empty or unrecognized floor mode.
        int bidT = 4;
        if (!TextUtils.isEmpty(floorPrice)) {
            if ("2".equals(floorPrice)) {
                bidT = 3;
            } else if ("1".equals(floorPrice)) {
                bidT = 2;
            } else {
                bidT = 4;
            }
        } else {
            bidT = 4;
        }
        params.put("bid_t", bidT); //bidding 的方式
        return params;
    }

    /**
     * Same map as buildBidParams with a reason code added last. The loss paths pass 203 when a
     * winner's data is used and 201 when the slot average is used.
     */
    private static LinkedHashMap<String, Object> buildBidParamsWithReason(double ecpm, String adn, String floorPrice, int reason) {
        LinkedHashMap<String, Object> params = buildBidParams(ecpm, adn, floorPrice);
        params.put("reason", reason);
        return params;
    }

    /**
     * Turns the cpm string into an integer on the ×100 scale; for example "12.5" becomes 1250, and
     * the int cast drops any fraction. If cpm is null or unparsable the exception is swallowed and
     * reportEcpm keeps its previous value.
     */
    private static void updateReportEcpm(UnifiedAdInfo adInfo) {
        try {
            reportEcpm = ((int) (Double.parseDouble(adInfo.cpm) * 100)) + "";
        } catch (Exception ex) {

        }
    }

    /**
     * Tells the SDK its ad, bidderB, lost to bidderA, and passes the winner's price, ADN code and
     * floor mode through biddingFail. A branch matches when either bidder has the type, but
     * bidderB is then cast to the SSP type of that branch. If it is not of that type the cast
     * throws, and the catch logs and reports a third_bidding_loss error.
     */
    public static void sendLossNotification(long slotId, Object bidderA, Object bidderB) {
        try {
            if (bidderA instanceof UnionRewardVideoAd || bidderB instanceof UnionRewardVideoAd) {
                // The winner's data is used when bidderA carries info.
                if (bidderA != null && ((UnionRewardVideoAd) bidderA).getAdInfo() != null) {
                    //使用本地兜底
                    int lowerCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) bidderA).getAdInfo().slotId);
                    String tmpCpm = "1".equals(((UnionRewardVideoAd) bidderA).getAdInfo().cpm) ? String.valueOf(lowerCpm) : ((UnionRewardVideoAd) bidderA).getAdInfo().cpm;
                    double cpm = Double.parseDouble(tmpCpm) * 100;
                    // floorPrice and source describe the winner, so bid_t and adn reflect the ad
                    // that beat the SDK.
                    String floorPrice = ((UnionRewardVideoAd) bidderA).getAdInfo().floorPrice;
                    String source = ((UnionRewardVideoAd) bidderA).getAdInfo().source;
                    BiddingReportData reportData = BiddingReportHelper.buildLossReportData("ssp", (UnionRewardVideoAd) bidderA, (UnionRewardVideoAd) bidderB);
                    // When the loss helper returns a source, its report cpm becomes the price and
                    // its source replaces the winner's for adn. Both are also written onto
                    // bidderB's info as lossPrice and bidPrice.
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        cpm = reportData.getReportCpm() * 100;
                        ((UnionRewardVideoAd) bidderB).getAdInfo().lossPrice = cpm / 100 + "";
                        ((UnionRewardVideoAd) bidderB).getAdInfo().bidPrice = reportData.getSource();
                        source = reportData.getSource();
                    }
                    String adn = mapAdnCode(source);
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendLossNotification reportPrice=" + cpm + " adn=" + adn, true);
                    ((RewardVideoAdWrapper) bidderB).rewardAd.biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                    AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionRewardVideoAd) bidderA).getAdInfo(), (UnionRewardVideoAd) bidderB, "third_bidding_loss");
                } else if (bidderA == null && bidderB != null) {
                    //使用兜底上报
                    double lowerCpm = (AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)) * 100;
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendLossNotification avgCpm=" + lowerCpm + " win_bidder=onLine", true);
                    ((RewardVideoAdWrapper) bidderB).rewardAd.biddingFail(buildBidParamsWithReason(lowerCpm, "10", "", 201), new NoopBiddingListener());
                    AdEventReporter.reportCompareCpm("ssp", slotId, null, bidderB, "third_bidding_loss");
                }
            } else if (bidderA instanceof UnionSplashAd || bidderB instanceof UnionSplashAd) {
                // Splash losses start from the slot average cpm × 100 and adn 1. When bidderA is a
                // splash ad with info, its cpm, floor mode and source replace them.
                double cpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                String floorPrice = "";
                String adn = "1";
                UnifiedAdInfo adInfo = null;
                if (bidderA instanceof UnionSplashAd && bidderA != null && ((UnionSplashAd) bidderA).getAdInfo() != null) {
                    adInfo = ((UnionSplashAd) bidderA).getAdInfo();
                    cpm = Double.parseDouble(adInfo.cpm) * 100;
                    floorPrice = adInfo.floorPrice;
                    adn = mapAdnCode(adInfo.source);
                }
                BLogger.d("UAD_BIDDING_LOG", "SSP开屏 sendLossNotification reportPrice=" + cpm, true);
                ((UnionSplashAd) bidderB).getBdSplashAd().biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                // The comparison report gets the winner's info, or null when none was found.
                AdEventReporter.reportCompareCpm("ssp", slotId, adInfo, bidderB, "third_bidding_loss");
            } else if (bidderA instanceof UnionInteractionAd || bidderB instanceof UnionInteractionAd) {
                // Interaction and feed losses take the price straight from the winner's cpm × 100.
                // adn defaults to 1 and floorPrice to empty unless the winner's info supplies
                // them.
                double cpm = Double.parseDouble(((UnionInteractionAd) bidderA).getAdInfo().cpm) * 100;
                BLogger.d("UAD_BIDDING_LOG", "SSP插屏 sendLossNotification reportPrice=" + cpm, true);
                String floorPrice = "";
                String adn = "1";
                if (bidderA != null && ((UnionInteractionAd) bidderA).getAdInfo() != null) {
                    floorPrice = ((UnionInteractionAd) bidderA).getAdInfo().floorPrice;
                    adn = mapAdnCode(((UnionInteractionAd) bidderA).getAdInfo().source);
                }
                ((UnionInteractionAd) bidderB).getBdExpressInterstitialAd().biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionInteractionAd) bidderA).getAdInfo(), bidderB, "third_bidding_loss");
            } else if (bidderA instanceof UnionFeedAd || bidderB instanceof UnionFeedAd) {
                double cpm = Double.parseDouble(((UnionFeedAd) bidderA).getAdInfo().cpm) * 100;
                BLogger.d("UAD_FEED_LOG", "ssp信息流 sendLossNotification reportPrice=" + cpm, true);
                String floorPrice = "";
                String adn = "1";
                if (bidderA != null && ((UnionFeedAd) bidderA).getAdInfo() != null) {
                    floorPrice = ((UnionFeedAd) bidderA).getAdInfo().floorPrice;
                    adn = mapAdnCode(((UnionFeedAd) bidderA).getAdInfo().source);
                }
                // The losing feed ad is notified through whichever of its two SDK objects is set,
                // self-rendered first.
                if (((UnionFeedAd) bidderB).getSspFeedAd() != null) {
                    ((UnionFeedAd) bidderB).getSspFeedAd().biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                } else if (((UnionFeedAd) bidderB).getSspExpressFeedAd() != null) {
                    ((UnionFeedAd) bidderB).getSspExpressFeedAd().biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                }

                AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionFeedAd) bidderA).getAdInfo(), bidderB, "third_bidding_loss");
            } else if (bidderA instanceof UnionFullScreenVideoAd || bidderB instanceof UnionFullScreenVideoAd) {
                // Full-screen losses start from the highest cpm cached across all slots, raised to
                // the winner's cpm when that is higher. If the result is still zero or below, the
                // slot average is used. Example: cached max 3.0 and winner cpm "4.5" give 300,
                // then 450.
                double cpm = BiddingCacheManager.getMaxCpmAllSlots() * 100;
                String floorPrice = "";
                String adn = "10";
                if (bidderA != null && bidderA instanceof UnionFullScreenVideoAd && ((UnionFullScreenVideoAd) bidderA).getAdInfo() != null) {
                    UnifiedAdInfo adInfo = ((UnionFullScreenVideoAd) bidderA).getAdInfo();
                    if (cpm < Double.parseDouble(adInfo.cpm) * 100) {
                        cpm = Double.parseDouble(adInfo.cpm) * 100;
                    }
                    floorPrice = ((UnionFullScreenVideoAd) bidderA).getAdInfo().floorPrice;
                    adn = mapAdnCode(((UnionFullScreenVideoAd) bidderA).getAdInfo().source);

                }
                // This zero check runs after the winner comparison, so the average is used only
                // when neither the cache nor the winner gave a positive price.
                if (cpm <= 0) {
                    cpm = (AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)) * 100;
                }

                BLogger.d("UAD_FULL_LOG", "ssp full sendLossNotification reportPrice=" + cpm, true);
                // The losing holder's first non-null SDK object, in the order interstitial,
                // full-screen, splash, receives biddingFail with reason 203.
                if (((AdHolder) bidderB).expressInterstitialAd != null) {
                    ((AdHolder) bidderB).expressInterstitialAd.biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                } else if (((AdHolder) bidderB).fullScreenAd != null) {
                    ((AdHolder) bidderB).fullScreenAd.biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                } else if (((AdHolder) bidderB).bdSplashAd != null) {
                    ((AdHolder) bidderB).bdSplashAd.biddingFail(buildBidParamsWithReason(cpm, adn, floorPrice, 203), new NoopBiddingListener());
                }
                if (bidderA != null && bidderA instanceof UnionFullScreenVideoAd && ((UnionFullScreenVideoAd) bidderA).getAdInfo() != null) {
                    AdEventReporter.reportCompareCpm("ssp", slotId, ((UnionFullScreenVideoAd) bidderA).getAdInfo(), bidderB, "third_bidding_loss");
                } else {
                    // Without winner info, a blank info holding only the sent price divided back
                    // by 100 goes into the comparison report. Example: 450 becomes cpm "4.5".
                    UnifiedAdInfo adInfo = new UnifiedAdInfo();
                    adInfo.cpm = cpm / 100 + "";
                    AdEventReporter.reportCompareCpm("ssp", slotId, adInfo, bidderB, "third_bidding_loss");
                }
            }
        } catch (Exception ex) {
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + ex.getMessage());
            AdEventReporter.reportThirdBiddingError("ssp", slotId, "third_bidding_loss", ex.getLocalizedMessage());
        }
    }

    /**
     * Maps a source tag to the numeric ADN code used in bid parameters: tt gives 1, gdt 2, ks 3
     * and ssp 9. Any other tag, including null, gives 10.
     */
    private static String mapAdnCode(String tag) {
        String adn = "10";
        if ("tt".equals(tag)) {
            adn = "1";
        } else if ("gdt".equals(tag)) {
            adn = "2";
        } else if ("ks".equals(tag)) {
            adn = "3";
        } else if ("ssp".equals(tag)) {
            adn = "9";
        }

        return adn;
    }

    /**
     * Applies permission settings and, on the first call with a non-empty appId, starts SDK init
     * on a background thread. Permission flags are set on every call with an appId, even after
     * init. Storage is always allowed, and the other four follow the host's forbid flag. Failures
     * while setting them are swallowed.
     */
    public static void initSdk(Context context, final String appId, boolean debug) {
        try {
            if (!TextUtils.isEmpty(appId)) {
                boolean isForbid = AdTool.getAdTool().getAdxManager().isForbidPerm();
                boolean agree = !isForbid;
                MobadsPermissionSettings.setPermissionStorage(true);
                MobadsPermissionSettings.setPermissionReadDeviceID(agree);
                MobadsPermissionSettings.setPermissionLocation(agree);
                MobadsPermissionSettings.setPermissionAppList(agree);
                MobadsPermissionSettings.setPermissionDeviceInfo(agree);
                BLogger.i("UAD", "SSP isForbid:" + isForbid);
            }
        } catch (Exception e) {
        }
        // A null or empty appId skips both the settings and init. Calls after success return here,
        // but calls made before the success callback arrives pass this check again.
        if (sdkInited || TextUtils.isEmpty(appId)) {
            return;
        }
        BLogger.i("UAD", "SSP initSdk:" + Thread.currentThread().getName());
        // Init runs on its own thread named baiduInitThread. Exceptions while building or starting
        // the config are reported as an init failure with the exception message, or an empty
        // string when there is none.
        Thread baiduInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The config uses the host app name and puts the pk_change_rc extra as
                    // "false". It also sets the download dialog type to 1 and its animation style
                    // to 0, passes the debug flag through, and attaches the init listener.
                    BDAdConfig adConfig = new BDAdConfig.Builder()
                            .setAppName(GlobalConfig.getAppName(context))
                            .setAppsid(appId)
                            .putExtraParam("pk_change_rc", "false")
                            .setDialogParams(new BDDialogParams
                                    .Builder()
                                    .setDlDialogType(1)
                                    .setDlDialogAnimStyle(0)
                                    .build())
                            .setDebug(debug)
                            .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {

                                @Override
                                public void success() {
                                    // The only place sdkInited becomes true; the success is also
                                    // reported with status 1.
                                    sdkInited = true;
                                    AdEventReporter.reportAdInit("ssp", 1, "");
                                    BLogger.d("UAD_LOG", "百度SDK初始化成功", true);
                                }

                                @Override
                                public void fail() {
                                    // A failed init is reported with status 0, and sdkInited stays
                                    // false, so later initSdk calls try again.
                                    AdEventReporter.reportAdInit("ssp", 0, "");
                                    BLogger.d("UAD_LOG", "百度SDK初始化失败", true);
                                }
                            }).build(context);
                    adConfig.init();
                    // Qualified because the parameter of the same name shadows the static field.
                    SspAdManager.appId = appId;
                    BLogger.i("UAD", "SSP endInit:" + Thread.currentThread().getName());
                } catch (Exception ex) {
                    AdEventReporter.reportAdInit("ssp", 0, ex.getMessage() == null ? "" : ex.getMessage());
                    BLogger.e("UAD_LOG", "百度SDK初始化失败", true);
                    ex.printStackTrace();
                }
            }
        }, "baiduInitThread");
        baiduInitThread.start();
    }

    /**
     * Shows a loaded interstitial on the given activity, but only once the SDK reports it ready. A
     * null ad is reported as no-show, while an ad that is not ready is neither shown nor reported.
     */
    public static void showExpressInterstitial(ExpressInterstitialAd unifiedInterstitialAD, UnifiedAdInfo adInfo, Activity actContext) {
        if (unifiedInterstitialAD != null) {
            if (unifiedInterstitialAD.isReady()) {
                BLogger.e("UAD_LOG", "unifiedInterstitialAD.isValid()", true);
                unifiedInterstitialAD.show(actContext);
            }
        } else {
            AdEventReporter.reportNoShow(adInfo, "ssp");
        }
    }

    /**
     * Turns off the SDK's confirmation dialog on skip before showing; a null ad is reported as
     * no-show.
     */
    public static void showRewardVideo(RewardVideoAd rewardVideoAD, UnifiedAdInfo adInfo) {
        if (rewardVideoAD != null) {
            rewardVideoAD.setShowDialogOnSkip(false);
            rewardVideoAD.show();
        } else {
            AdEventReporter.reportNoShow(adInfo, "ssp");
        }
    }

    /**
     * Requests self-rendered native feed ads, wraps each NativeResponse, and delivers the whole
     * batch in one onLoad call. Unlike the express loaders it does not check sdkInited, and it
     * registers the slot with reportRealSlot instead of cacheSlot. On success it reports fill but
     * not show, and its callbacks are not wrapped in try/catch.
     */
    public static void loadFeedAd2(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener unionAdListener, final WaterfallCallback callback, final String origin, final boolean isBuff) {
        // A missing slot is reported as 60001 with slot id 0, whatever isBuff is.
        if (slot == null) {

            if (unionAdListener != null) {
                unionAdListener.onError(60001, "请求SSP信息流广告错误");
            }

            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "ssp", 60001, "");
            BLogger.e("UAD_LOG", "请求SSP信息流广告错误 60001");
            return;
        }
        AdEventReporter.reportRealSlot(slot, "ssp");
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(AdUnionTool.getAdTool().getContext(), slot.getUnitId());
        RequestParameters requestParameters = new RequestParameters.Builder()
                .build();
        mBaiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {

            @Override
            public void onNativeFail(int i, String s, NativeResponse nativeResponse) {
                // The waterfall comes first while open, otherwise the listener gets the error. The
                // slot error report runs only when isBuff is false.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("ssp");
                } else {
                    if (unionAdListener != null) {
                        unionAdListener.onError(i, s);
                    }
                }
                if (isBuff) {

                } else {
                    AdEventReporter.reportSlotError(slot, "ssp", 60007, i + ":" + s);
                }
                BLogger.e("UAD_LOG", "请求SSP信息流模版广告失败 " + i + " : " + s);
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // Empty results go the same way, with -1 to the listener and a 60008 report.
                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ssp");
                    } else {
                        if (unionAdListener != null) {
                            unionAdListener.onError(-1, "请求SSP信息流模版广告无返回数据");
                        }
                    }

                    AdEventReporter.reportAdError(slot.getSlotId(), "ssp", 60008, "");
                    BLogger.e("UAD_LOG", "请求SSP信息流模版广告无返回数据");
                    return;
                }
                List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Info and price are filled as for express feeds, but from the native
                    // response.
                    final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduNativeResponse(slot.getSlotId(), slot.getUnitId(), list.get(i));
                    adInfo.origin = origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.priority = slot.getTemplate();
                    adInfo.ratio = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    try {
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = Integer.parseInt(list.get(i).getECPMLevel());
                            adInfo.cpm = String.format("%.2f", Float.parseFloat(list.get(i).getECPMLevel()) / 100).replace(",", ".");
                            adInfo.ecpmLevel = list.get(i).getECPMLevel();
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception ex) {
                        BLogger.d("UAD_FEED_LOG", "FeedAd ssp cpm error:" + ex.getMessage());
                    }
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.showCount = slot.getRty_cn();

                    // Each wrapper keeps the raw native response; it is collected only when a
                    // listener exists.
                    UnionFeedAdImpl unionFeedAd = new UnionFeedAdImpl(list.get(i), adInfo, isBuff, slot);
                    if (unionAdListener != null) {
                        unionFeedAds.add(unionFeedAd);
                    }
                    AdEventReporter.reportAdFill(adInfo);
                    BLogger.d("UAD_LOG", "请求SSP信息流模版广告成功 " + unionFeedAd.toString());
                }
                if (unionAdListener != null) {
                    unionAdListener.onLoad(unionFeedAds);
                }
            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onLpClosed() {

            }

            // Handled exactly like onNativeFail.
            @Override
            public void onNoAd(int i, String s, NativeResponse nativeResponse) {
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd("ssp");
                } else {
                    if (unionAdListener != null) {
                        unionAdListener.onError(i, s);
                    }
                }
                if (isBuff) {

                } else {
                    AdEventReporter.reportSlotError(slot, "ssp", 60007, i + ":" + s);
                }
                BLogger.e("UAD_LOG", "请求SSP信息流模版广告失败 " + i + " : " + s);
            }
        });
    }


    /**
     * Loads an express interstitial and wraps it in an InteractionAdImpl that the load result and
     * the later show callbacks share. The SDK object must be set on the wrapper before load(),
     * because onAdCacheSuccess reads the price from it. Success is signalled on cache success, not
     * on onADLoaded.
     */
    public static void loadInteractionAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener unionAdListener, final WaterfallCallback callback, final String origin, final boolean isBuff) {
        // A missing slot gives the listener 60001, reported with slot id 0 only when isBuff is
        // false.
        if (slot == null) {

            if (unionAdListener != null) {
                unionAdListener.onError(60001, "请求SSP插屏1.0广告错误");
            }

            if (isBuff) {


            } else {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "ssp", 60001, "");
            }
            BLogger.e("UAD_LOG", "请求SSP插屏1.0广告错误 60001");
            return;
        }
        AdEventReporter.reportRealSlot(slot, "ssp");
        // Shared by all callbacks below; its info stays null until onAdCacheSuccess sets it.
        final UnionInteractionAd unionInteractionAd = new InteractionAdImpl("ssp");
        ExpressInterstitialListener expressInterstitialListener = new ExpressInterstitialListener() {
            // Set on exposure and used on close to compute display time; it stays 0 when no
            // exposure happened, so the duration then equals the current epoch milliseconds.
            private long exposureTime = 0;
            // Makes the download-start report and install registration happen at most once per ad,
            // however many clicks arrive.
            private boolean isInstalled;

            @Override
            public void onADLoaded() {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onADLoaded", true);
            }

            @Override
            public void onADExposed() {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onADExposed", true);
                exposureTime = System.currentTimeMillis();
                if (unionInteractionAd.getInteractionListener() != null) {
                    unionInteractionAd.getInteractionListener().onAdShow(null);
                }
                AdEventReporter.reportImpress(unionInteractionAd.getAdInfo());
            }

            @Override
            public void onAdCacheSuccess() {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onAdCacheSuccess", true);
                // Info is built only once the creative is cached. Screen type is copied into
                // position, along with the fields the feed loaders copy.
                final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduInterstitial(slot.getSlotId(), slot.getUnitId(), unionInteractionAd.getBdExpressInterstitialAd());
                adInfo.origin = origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.position = slot.getScreenType();
                adInfo.priority = slot.getTemplate();
                adInfo.ratio = slot.getExpressViewWidth();
                adInfo.scale = slot.getExpressViewHeight();
                // A parse error falls back to the slot's cpm, unlike the feed loaders, which only
                // log it.
                try {
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = Integer.parseInt(unionInteractionAd.getBdExpressInterstitialAd().getECPMLevel());
                        adInfo.cpm = String.format("%.2f", Float.parseFloat(unionInteractionAd.getBdExpressInterstitialAd().getECPMLevel()) / 100).replace(",", ".");
                        adInfo.ecpmLevel = unionInteractionAd.getBdExpressInterstitialAd().getECPMLevel();
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception ex) {
                    adInfo.cpm = slot.getCpm();
                }
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                adInfo.showCount = slot.getRty_cn();
                // timestamp is the time from the slot's fetch start to cache success, kept only
                // for the fill report.
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();

                unionInteractionAd.setAdInfo(adInfo);
                AdEventReporter.reportAdFill(adInfo);
                adInfo.timestamp = 0;
                // Show is reported at load time only for requests with isBuff false.
                if (!isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                // The listener always receives a one-element list.
                if (unionAdListener != null) {
                    List<UnionInteractionAd> unionInteractions = new ArrayList<>();
                    unionInteractions.add(unionInteractionAd);
                    unionAdListener.onLoad(unionInteractions);
                }
                BLogger.d("UAD_LOG", "请求百度插屏广告成功");
            }

            @Override
            public void onAdFailed(int arg0, String arg1) {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onAdFailed message=" + arg1, true);
                try {
                    BLogger.e("UAD_LOG", "请求ssp插屏广告失败onAdFailed " + arg0 + " : " + arg1 + " isBuff:" + isBuff + " unitId=" + slot.getUnitId());
                    // The slot error report runs first and only when isBuff is false. Then the
                    // waterfall takes over while open, otherwise the listener gets the SDK code
                    // and message.
                    if (isBuff) {

                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, arg0 + ":" + arg1);
                    }
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ssp");
                    } else {
                        if (unionAdListener != null) {
                            unionAdListener.onError(arg0, arg1);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNoAd(int arg0, String arg1) {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onNoAd message=" + arg1, true);
                try {
                    BLogger.e("UAD_LOG", "请求ssp插屏广告失败onNoAd " + arg0 + " : " + arg1 + " isBuff:" + isBuff + " unitId=" + slot.getUnitId());
                    // Same flow as onAdFailed, with the SDK's no-ad code and message.
                    if (isBuff) {

                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, arg0 + ":" + arg1);
                    }
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ssp");
                    } else {
                        if (unionAdListener != null) {
                            unionAdListener.onError(arg0, arg1);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onLpClosed() {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onLpClosed", true);
            }

            @Override
            public void onAdCacheFailed() {
                // A cache failure is passed to the show-time listener as a render failure with
                // empty message and code 0, not to the load listener.
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onAdCacheFailed", true);
                if (unionInteractionAd.getInteractionListener() != null) {
                    unionInteractionAd.getInteractionListener().onRenderFail(null, "", 0);
                }
            }

            @Override
            public void onADExposureFailed() {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onADExposureFailed", true);
            }

            @Override
            public void onAdClose() {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onAdClose", true);
                try {
                    if (unionInteractionAd.getInteractionListener() != null) {
                        unionInteractionAd.getInteractionListener().onAdClose();
                    }
                    // Close reports the display time since exposure, then the close itself, then
                    // preloads the next interstitial for the same slot through the waterfall
                    // loader. Any exception in these steps is swallowed.
                    AdEventReporter.reportExposure(unionInteractionAd.getAdInfo(), System.currentTimeMillis() - exposureTime);
                    AdEventReporter.reportClose(unionInteractionAd.getAdInfo());
                    UnionAdLoader.getInstance().preloadInteractionAdWf(slot);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onAdClick() {
                BLogger.d("UAD_LOG", "ssp unifiedInterstitialAD onAdClick", true);
                if (unionInteractionAd.getInteractionListener() != null) {
                    unionInteractionAd.getInteractionListener().onAdClick(null);
                }
                AdEventReporter.reportClick(unionInteractionAd.getAdInfo());
                // Download-start and install tracking apply only to app ads and run once per ad;
                // GdtAdHelper is given the package name and the info.
                if (unionInteractionAd.getAdInfo() != null && unionInteractionAd.getAdInfo().isApp) {
                    if (!isInstalled) {
                        AdEventReporter.reportDownloadStart(unionInteractionAd.getAdInfo());
                        GdtAdHelper.addInstallListener(unionInteractionAd.getAdInfo().packageName, unionInteractionAd.getAdInfo());
                        isInstalled = true;
                    }
                }
            }
        };

        // The interstitial is bound to the current activity that is not an ad activity, and the
        // listener is attached before the object is stored and loaded.
        ExpressInterstitialAd unifiedInterstitialAD = new ExpressInterstitialAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId());
        unifiedInterstitialAD.setLoadListener(expressInterstitialListener);
        unionInteractionAd.setBdExpressInterstitialAd(unifiedInterstitialAD);
        unifiedInterstitialAD.load();
    }

    /**
     * Loads a splash ad into a BiddingSplashHolder and gives it to the listener on cache success.
     * The holder's SDK object must be set before load() because onAdCacheSuccess reads the price
     * from it. Unlike loadSplashWithCallback it sends the timeout to the SDK and reports no show
     * at load. The caller drives display through the holder's interaction listener.
     */
    public static void loadSplashAd(final UnionAdSlot slotSource, final UnionSplashAd.UnionSplashAdListener unionAdListener, final WaterfallCallback callback, final String origin, final long splashAdTimeOut, final boolean isBuff) {
        UnionAdSlot slot = null;
        // Works on a clone of the slot. A null slotSource or a failing clone leaves slot null,
        // which leads to the error path below.
        try {
            slot = slotSource.clone();
        } catch (Exception ex) {

        }

        if (slot == null) {
            if (unionAdListener != null) {
                unionAdListener.onError(60001, "请求百度开屏广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "gdt", 60001, "");
            BLogger.e("UAD_LOG", "请求百度开屏广告错误 60001", true);
            return;
        }
        // Exceptions anywhere while building or starting the request are caught with no log and no
        // callback.
        try {
            AdEventReporter.reportRealSlot(slot, "ssp");
            BLogger.d("UAD_LOG", "请求百度开屏广告 unitId=" + slot.getUnitId() + " timeout=" + splashAdTimeOut);

            // Holder shared by all splash callbacks; its info is null until cache success.
            final UnionSplashAd unionSplashAd = new BiddingSplashHolder("ssp");
            final UnionAdSlot finalSlot = slot;
            SplashInteractionListener splashInteractionListener = new SplashInteractionListener() {
                // Limits download-start and install registration to one per ad.
                private boolean isInstalled;
                // Start of display, used in onAdExposed to compute the exposure time.
                private long splashStartTime = 0;

                @Override
                public void onAdDismissed() {
                    // A normal dismissal is reported as time-over and forwarded as onAdTimeOver.
                    BLogger.d("UAD_LOG", "onAdDismissed");
                    AdEventReporter.reportTimeover(unionSplashAd.getAdInfo());
                    if (unionSplashAd.getInteractionListener() != null) {
                        unionSplashAd.getInteractionListener().onAdTimeOver();
                    }
                }

                @Override
                public void onAdFailed(String arg0) {
                    // The slot error report runs only when isBuff is false. Then the waterfall
                    // goes next while open, otherwise the listener gets code 1 with the SDK
                    // message appended.
                    if (isBuff) {


                    } else {
                        AdEventReporter.reportSlotError(finalSlot, "ssp", 60007, arg0);
                    }
                    BLogger.e("UAD_LOG", "请求ssp开屏广告失败 " + arg0, true);
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd("ssp");
                    } else {
                        if (unionAdListener != null) {
                            unionAdListener.onError(1, "请求ssp开屏广告失败 " + arg0);
                        }
                    }
                }

                @Override
                public void onAdPresent() {
                    BLogger.d("UAD_LOG", "onAdPresent");
                    splashStartTime = System.currentTimeMillis();
                    if (unionSplashAd.getInteractionListener() != null) {
                        unionSplashAd.getInteractionListener().onAdShow(null);
                    }
                    AdEventReporter.reportImpress(unionSplashAd.getAdInfo());
                }

                @Override
                public void onAdClick() {
                    BLogger.d("UAD_LOG", "onAdClick");
                    if (unionSplashAd.getInteractionListener() != null) {
                        unionSplashAd.getInteractionListener().onAdClick(null);
                    }
                    AdEventReporter.reportClick(unionSplashAd.getAdInfo());
                    if (unionSplashAd.getAdInfo() != null && unionSplashAd.getAdInfo().isApp) {
                        // As in the interstitial, install tracking runs only for app ads and once
                        // per ad.
                        if (!isInstalled) {
                            AdEventReporter.reportDownloadStart(unionSplashAd.getAdInfo());
                            GdtAdHelper.addInstallListener(unionSplashAd.getAdInfo().packageName, unionSplashAd.getAdInfo());
                            isInstalled = true;
                        }
                    }
                }

                @Override
                public void onAdSkip() {
                    // A skip is reported and forwarded to the interaction listener.
                    AdEventReporter.reportSkip(unionSplashAd.getAdInfo());
                    if (unionSplashAd.getInteractionListener() != null) {
                        unionSplashAd.getInteractionListener().onAdSkip();
                    }
                }

                @Override
                public void onAdExposed() {
                    // Exposure time is measured from onAdPresent; if that never fired,
                    // splashStartTime is 0.
                    AdEventReporter.reportExposure(unionSplashAd.getAdInfo(), System.currentTimeMillis() - splashStartTime);
                }

                @Override
                public void onAdCacheSuccess() {
                    BLogger.d("UAD_LOG", "onAdCacheSuccess");
                    final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduSplash(finalSlot.getSlotId(), finalSlot.getUnitId(), unionSplashAd.getBdSplashAd());
                    adInfo.origin = origin;
                    try {
                        // Same ECPM-level pricing as the other loaders. A parse error leaves the
                        // factory's values and is not logged.
                        if ("2".equals(finalSlot.getWf_switch())) {
                            adInfo.ecpm = Integer.parseInt(unionSplashAd.getBdSplashAd().getECPMLevel());
                            adInfo.cpm = String.format("%.2f", Float.parseFloat(unionSplashAd.getBdSplashAd().getECPMLevel()) / 100).replace(",", ".");
                            adInfo.ecpmLevel = unionSplashAd.getBdSplashAd().getECPMLevel();
                        } else {
                            adInfo.cpm = finalSlot.getCpm();
                        }
                    } catch (Exception ex) {
                    }

                    adInfo.wfSort = finalSlot.getWf_sort();
                    adInfo.floorPrice = finalSlot.getWf_switch();
                    adInfo.appInfo = finalSlot.getAppInfo();
                    adInfo.webInfo = finalSlot.getWebInfo();
                    adInfo.unitId = finalSlot.getUnitId();
                    adInfo.validTime = finalSlot.getValid_time();
                    // Load time from the slot's fetch start, kept only for the fill report and
                    // reset to 0 right after it.
                    adInfo.timestamp = System.currentTimeMillis() - finalSlot.getStartFetchTime();
                    unionSplashAd.setAdInfo(adInfo);
                    AdEventReporter.reportAdFill(adInfo);
                    adInfo.timestamp = 0;
                    // The listener gets the holder whatever isBuff is; no waterfall hand-off
                    // happens on success.
                    if (unionAdListener != null) {
                        unionAdListener.onLoad(unionSplashAd);
                    }

                    // A floor mode of "2" selects the bidding wording in the log.
                    BLogger.d("UAD_LOG", "2".equals(adInfo.floorPrice) ? "请求SSP bidding开屏广告成功 cpm=" + adInfo.cpm : "请求SSP开屏广告成功 cpm=" + adInfo.cpm);
                }

                @Override
                public void onLpClosed() {
                    BLogger.d("UAD_LOG", "lp页面关闭");
                    // A landing-page close is treated like a skip: it is reported as a skip and
                    // forwarded as onAdSkip.
                    AdEventReporter.reportSkip(unionSplashAd.getAdInfo());
                    if (unionSplashAd.getInteractionListener() != null) {
                        unionSplashAd.getInteractionListener().onAdSkip();
                    }
                }

                @Override
                public void onADLoaded() {
                    BLogger.d("UAD_LOG", "onADLoaded");
                }

                @Override
                public void onAdCacheFailed() {
                    BLogger.d("UAD_LOG", "onAdCacheFailed");
                }
            };
            // Request extras carry the caller's timeout as a string, plus the download-info and
            // dialog-frame flags set to "true".
            RequestParameters.Builder builder = new RequestParameters.Builder();
            builder.addExtra("timeout", String.valueOf(splashAdTimeOut));
            builder.addExtra("displayDownloadInfo", "true");
            builder.addExtra("use_dialog_frame", "true");

            // Size is requested in dp. Width comes from the screen width in dp, and height from
            // the screen height in pixels (held by the screenWidth variable) converted to dip.
            // Both are truncated to int.
            float width = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            int screenWidth = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
            float height = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenWidth);
            builder.setWidth((int) width);
            builder.setHeight((int) height);
            // The SDK object is bound to the current non-ad activity and stored on the holder
            // before load().
            SplashAd bdSplashAd = new SplashAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), builder.build(), splashInteractionListener);
            unionSplashAd.setBdSplashAd(bdSplashAd);
            bdSplashAd.load();
        } catch (Exception ex) {

        }
    }

    /**
     * Loads a splash ad into an AdHolder so it can be used on the full-screen and reward path of
     * AdLoadRequest. Dismiss, skip and landing-page close all report, grant the reward with
     * onRewardVerify(true, 0, ""), preload video ads and call renderCallback.onRenderFail. No
     * timeout extra is sent, and secondaryPrice is set to "1".
     */
    public static void loadSplashWithCallback(final UnionAdSlot slot, final AdLoadRequest request) {
        if (request == null) {
            return;
        }
        // A missing slot gives fullScreenListener 60001 and reports it with slot id 0 whatever
        // isBuff is.
        if (slot == null) {
            if (request.fullScreenListener != null) {
                request.fullScreenListener.onError(60001, "请求百度开屏广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "ssp", 60001, "");
            BLogger.e("UAD_SPLASH_LOG", "请求百度开屏广告错误 60001", true);
            return;
        }
        try {
            // Prefix that ties every log line of this load to the slot id and unit id.
            final String logTag = slot.getSlotId() + " unitId:" + slot.getUnitId();
            AdEventReporter.reportRealSlot(slot, "ssp");
            BLogger.d("UAD_SPLASH_LOG", logTag + "请求百度开屏广告");
            // Holder created without an ad; bdSplashAd is assigned before load() so
            // onAdCacheSuccess can read the price from it.
            final AdHolder holder = new AdHolder(null, "ssp");
            SplashInteractionListener splashInteractionListener = new SplashInteractionListener() {
                private boolean isInstalled;
                private long splashStartTime = 0;

                @Override
                public void onAdDismissed() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdDismissed");
                    // A dismissal reports both time-over and close, then closes and rewards
                    // through the reward-style listener.
                    AdEventReporter.reportTimeover(holder.getAdInfo());
                    AdEventReporter.reportClose(holder.getAdInfo());
                    if (holder.getAdInteractionListener() != null) {
                        holder.getAdInteractionListener().onAdClose();
                        holder.getAdInteractionListener().onRewardVerify(true, 0, "");
                    }
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdDismissed preLoadWfVideoAd");

                    // Video ads are preloaded with this splash's info. renderCallback, when set,
                    // is then told the splash ended, with a message naming the callback.
                    AdFetchDispatcher.preloadVideoAds(holder.getAdInfo());
                    if (holder.renderCallback != null) {
                        holder.renderCallback.onRenderFail("ssp onAdDismissed");
                    }
                }

                @Override
                public void onAdFailed(String arg0) {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdFailed");

                    // The error report runs only when isBuff is false. Failures use isFinished
                    // rather than isCallError, and fall back to the listener with code 1.
                    if (request.isBuff) {


                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, arg0);
                    }
                    BLogger.e("UAD_SPLASH_LOG", logTag + "请求ssp开屏广告失败 " + arg0, true);
                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("ssp");
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(1, "请求ssp开屏广告失败 " + arg0);
                        }
                    }
                }

                @Override
                public void onAdPresent() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdPresent");
                    // Start of display, used by onAdExposed to compute the exposure time.
                    splashStartTime = System.currentTimeMillis();
                    if (holder.getAdInteractionListener() != null) {
                        holder.getAdInteractionListener().onAdShow();
                    }
                    AdEventReporter.reportImpress(holder.getAdInfo());
                }

                @Override
                public void onAdClick() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdClick");
                    if (holder.getAdInteractionListener() != null) {
                        // A click is forwarded as onAdVideoBarClick, the reward listener's click
                        // callback.
                        holder.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(holder.getAdInfo());
                    // Install tracking runs only for app ads and once per ad because of
                    // isInstalled.
                    if (holder.getAdInfo() != null && holder.getAdInfo().isApp) {
                        if (!isInstalled) {
                            AdEventReporter.reportDownloadStart(holder.getAdInfo());
                            GdtAdHelper.addInstallListener(holder.getAdInfo().packageName, holder.getAdInfo());
                            isInstalled = true;
                        }
                    }
                }

                @Override
                public void onAdSkip() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdSkip ");
                    // A skip is passed on as onSkippedVideo and still grants the reward, then ends
                    // like a dismissal.
                    AdEventReporter.reportSkip(holder.getAdInfo());
                    if (holder.getAdInteractionListener() != null) {
                        holder.getAdInteractionListener().onSkippedVideo();
                        holder.getAdInteractionListener().onRewardVerify(true, 0, "");
                    }
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdSkip preLoadWfVideoAd");

                    AdFetchDispatcher.preloadVideoAds(holder.getAdInfo());
                    if (holder.renderCallback != null) {
                        holder.renderCallback.onRenderFail("ssp onAdSkip");
                    }
                }

                @Override
                public void onAdExposed() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdExposed");
                    AdEventReporter.reportExposure(holder.getAdInfo(), System.currentTimeMillis() - splashStartTime);
                }

                @Override
                public void onAdCacheSuccess() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onAdCacheSuccess");
                    // Info is built from the holder's SDK object; origin comes from the request.
                    final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduSplash(slot.getSlotId(), slot.getUnitId(), holder.bdSplashAd);
                    adInfo.origin = request.origin;
                    try {
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = Integer.parseInt(holder.bdSplashAd.getECPMLevel());
                            adInfo.cpm = String.format("%.2f", Float.parseFloat(holder.bdSplashAd.getECPMLevel()) / 100).replace(",", ".");
                            adInfo.ecpmLevel = holder.bdSplashAd.getECPMLevel();
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception ex) {
                    }

                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.appInfo = slot.getAppInfo();
                    // secondaryPrice "1" is set here and in loadFullScreenVideo, not in
                    // loadSplashAd.
                    adInfo.secondaryPrice = "1";
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.unitId = slot.getUnitId();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    holder.setAdInfo(adInfo);
                    AdEventReporter.reportAdFill(adInfo);
                    adInfo.timestamp = 0;
                    // Show is reported at load time only for requests with isBuff false.
                    if (!request.isBuff) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("UAD_SPLASH_LOG", logTag + ("2".equals(adInfo.floorPrice) ? "请求SSP bidding开屏广告成功 cpm=" : "请求SSP开屏广告成功 cpm=") + adInfo.cpm);
                    // As in the express full-screen loader, only isBuff requests with a waterfall
                    // deliver to it; everything else goes to fullScreenListener.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(holder);
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onLoad(holder);
                        }
                    }
                }

                @Override
                public void onLpClosed() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp lp页面关闭");
                    // A landing-page close is reported as a close and ends the splash the same way
                    // as a dismissal, including the reward grant.
                    AdEventReporter.reportClose(holder.getAdInfo());
                    if (holder.getAdInteractionListener() != null) {
                        holder.getAdInteractionListener().onAdClose();
                        holder.getAdInteractionListener().onRewardVerify(true, 0, "");
                    }
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onLpClosed preLoadWfVideoAd");
                    AdFetchDispatcher.preloadVideoAds(holder.getAdInfo());
                    if (holder.renderCallback != null) {
                        holder.renderCallback.onRenderFail("ssp onLpClosed");
                    }
                }

                @Override
                public void onADLoaded() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + "ssp onADLoaded");
                }

                @Override
                public void onAdCacheFailed() {
                    BLogger.d("UAD_SPLASH_LOG", logTag + " ssp onAdCacheFailed");
                }
            };
            // Unlike loadSplashAd, no timeout extra is added; only the download-info and
            // dialog-frame flags are.
            RequestParameters.Builder builder = new RequestParameters.Builder();
            builder.addExtra("displayDownloadInfo", "true");
            builder.addExtra("use_dialog_frame", "true");

            // Size is worked out as in loadSplashAd: width in dp, and the screen height in pixels
            // converted to dip.
            float width = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            int screenWidth = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
            float height = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenWidth);
            builder.setWidth((int) width);
            builder.setHeight((int) height);
            SplashAd bdSplashAd = new SplashAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), builder.build(), splashInteractionListener);
            holder.bdSplashAd = bdSplashAd;
            bdSplashAd.load();
        } catch (Exception ex) {
            BLogger.e("UAD_SPLASH_LOG", "ssp splash error:" + ex.getMessage());
        }
    }

    /**
     * Stores the given info's source code and integer price in reportDsp and reportEcpm for the
     * next reward request. adInfo must be non-null: setDspCode ignores null, but the log line
     * reads unitId.
     */
    public static void reportBaiduUpload(UnifiedAdInfo adInfo) {
        setDspCode(adInfo);
        updateReportEcpm(adInfo);
        BLogger.d("UAD_LOG", "百度上报的dsp=" + reportDsp + " ecpm=" + reportEcpm + " unitId=" + adInfo.unitId + " cpm=" + adInfo.cpm);
    }

    /**
     * Maps the source to the dsp code sent as reward parameter A: tt gives 1, ssp 2, gdt 3, ks 4,
     * anything else 5. This numbering differs from mapAdnCode, and a null adInfo leaves reportDsp
     * unchanged.
     */
    private static void setDspCode(UnifiedAdInfo adInfo) {
        if (adInfo != null) {
            if ("tt".equals(adInfo.source)) {
                reportDsp = "1";
            } else if ("ssp".equals(adInfo.source)) {
                reportDsp = "2";
            } else if ("gdt".equals(adInfo.source)) {
                reportDsp = "3";
            } else if ("ks".equals(adInfo.source)) {
                reportDsp = "4";
            } else {
                reportDsp = "5";
            }
        }
    }


    /**
     * Maps package names to the info of app ads whose download started from a click, and is
     * created lazily on first add. As a WeakHashMap it can drop an entry once nothing else holds
     * its key string strongly. A second add for the same package replaces the earlier info.
     */
    private static WeakHashMap<String, UnifiedAdInfo> installListenerMap;

    public static void addInstallListener(String packgeName, UnifiedAdInfo adInfo) {
        // Empty package names and null info are ignored.
        if (!TextUtils.isEmpty(packgeName) && adInfo != null) {
            if (installListenerMap == null) {
                installListenerMap = new WeakHashMap<>();
            }
            BLogger.d("UAD_LOG", "添加进SSP安装监听队列 " + packgeName);
            installListenerMap.put(packgeName, adInfo);
        }
    }

    /**
     * Given an installed package name, removes its entry so the install is reported at most once,
     * and returns whether one was found. It returns false when the map was never created or is
     * empty.
     */
    public static boolean reportInstallAd(String packgeName) {
        boolean hasInstalledAd = false;
        if (installListenerMap != null && installListenerMap.size() != 0) {
            UnifiedAdInfo adInfo = installListenerMap.remove(packgeName);
            if (adInfo != null) {
                hasInstalledAd = true;
                BLogger.d("UAD_LOG", "安装SSP广告事件上报 " + packgeName);
                AdEventReporter.reportInstalled(adInfo);
            }
        }
        return hasInstalledAd;
    }

    /**
     * Loads a reward video into a RewardVideoAdWrapper and delivers it from onAdLoaded. The
     * wrapper must hold the SDK ad before load(), because onAdLoaded reads the price from it. The
     * request carries user id, extra info and custom parameters, including the dsp code and price
     * of the best cached reward ad.
     */
    public static void loadRewardVideo(final UnionAdSlot slot, final AdLoadRequest request) {
        // Without a request there is nowhere to deliver a result, so the call returns without
        // reporting.
        if (request == null) {
            return;
        }
        // A missing slot or an SDK not yet initialized gives the listener 60001 and a 60001 report
        // whatever isBuff is, with slot id 0 for a missing slot.
        if (slot == null || !sdkInited) {
            if (request.rewardListener != null) {
                request.rewardListener.onError(60001, "请求SSP激励视频广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "ssp", 60001, "");
            BLogger.e("UAD_THIRD", "请求SSP激励视频广告错误 60001");
            return;
        }
        slot.setAdCount(1);

        if (request.isBuff) {
            // An isBuff request for a unit that already has a cached ad is dropped. The waterfall
            // gets 60007 through isCallError and moves on when that returns false; without a
            // waterfall nothing is called back.
            if (BiddingCacheManager.hasAdPositionCache(slot.getUnitId())) {
                if (request.waterfallCallback != null) {
                    if (!request.waterfallCallback.isCallError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                        request.waterfallCallback.loadNextAd("ssp");
                    }
                }
                return;
            }
        }
        BLogger.d("UAD_LOG", "请求SSP激励视频广告 unitId=" + slot.getUnitId());

        try {
            // From here on, any exception is caught and sent as an ad_error_ssp event instead of a
            // callback.
            AdEventReporter.cacheSlot(slot, "ssp", request.isBuff);
            final RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper("ssp");
            RewardVideoAd rewardVideoAD = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
                // Set on show and used on close to compute display time; it stays 0 when the ad
                // never showed.
                private long exposureTime = 0;

                @Override
                public void onAdShow() {
                    AdEventReporter.reportImpress(rewardVideoAdWrapper.getAdInfo());
                    exposureTime = System.currentTimeMillis();
                    if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                        rewardVideoAdWrapper.getAdInteractionListener().onAdShow();
                    }
                    if (rewardVideoAdWrapper.getAdInfo() != null) {
                        // ActivityGuard is prepared only once the wrapper has info.
                        ActivityGuard.prepare(rewardVideoAdWrapper.getAdInfo().packageName);
                    }
                }

                @Override
                public void onAdLoaded() {
                    BLogger.e("UAD_THIRD", "百度激励视频 onAdLoaded");
                    final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduRewardVideo(slot.getSlotId(), slot.getUnitId(), rewardVideoAdWrapper.rewardAd);
                    adInfo.origin = request.origin;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    try {
                        // Same ECPM-level pricing as the other loaders. A parse error leaves the
                        // factory's values and is not logged.
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = Integer.parseInt(rewardVideoAdWrapper.rewardAd.getECPMLevel());
                            adInfo.ecpmLevel = rewardVideoAdWrapper.rewardAd.getECPMLevel();
                            adInfo.cpm = String.format("%.2f", Float.parseFloat(rewardVideoAdWrapper.rewardAd.getECPMLevel()) / 100).replace(",", ".");
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception ex) {
                    }

                    adInfo.floorPrice = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                    // req_count is stored as repeatCount, rty_cn as showCount and is_force as
                    // hasVideo.
                    adInfo.repeatCount = slot.getReq_count();
                    adInfo.showCount = slot.getRty_cn();
                    adInfo.hasVideo = slot.isIs_force();
                    rewardVideoAdWrapper.setAdInfo(adInfo);
                    AdEventReporter.reportAdFill(adInfo);
                    adInfo.timestamp = 0;
                    if (!request.isBuff) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("UAD_THIRD", "请求SSP激励视频广告成功", !request.isBuff);
                    // Only isBuff requests with a waterfall deliver to it; everything else goes to
                    // rewardListener.
                    if (request.waterfallCallback != null && request.isBuff) {
                        request.waterfallCallback.onLoaded(rewardVideoAdWrapper);
                    } else {
                        if (request.rewardListener != null) {
                            request.rewardListener.onLoad(rewardVideoAdWrapper);
                        }
                    }
                }

                @Override
                public void onAdSkip(float v) {
                    AdEventReporter.reportSkip(rewardVideoAdWrapper.getAdInfo());
                    if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                        rewardVideoAdWrapper.getAdInteractionListener().onSkippedVideo();
                    }
                }

                @Override
                public void onAdFailed(String s) {
                    BLogger.d("UAD_THIRD", slot.getUnitId() + " 百度激励视频 onAdFailed s=" + s);
                    // The slot error report runs only when isBuff is false. Load failures use code
                    // 60007 with the SDK message, both for the isCallError check and for the
                    // listener when there is no waterfall.
                    if (request.isBuff) {

                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, s);
                    }
                    if (request.waterfallCallback != null) {
                        if (!request.waterfallCallback.isCallError(60007, s)) {
                            request.waterfallCallback.loadNextAd("ssp");
                        }
                    } else {
                        if (request.rewardListener != null) {
                            request.rewardListener.onError(60007, s);
                        }
                    }

                }

                @Override
                public void onVideoDownloadSuccess() {
                    BLogger.d("UAD_THIRD", "百度激励视频 onVideoDownloadSuccess");
                }

                @Override
                public void onVideoDownloadFailed() {

                }

                @Override
                public void playCompletion() {
                    // Completion is reported and forwarded as onVideoComplete.
                    AdEventReporter.reportAdComplete(rewardVideoAdWrapper.getAdInfo());
                    if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                        rewardVideoAdWrapper.getAdInteractionListener().onVideoComplete();
                    }
                }

                @Override
                public void onAdClose(float v) {
                    try {
                        // Order on close: close and display-time reports, then the again-dialog
                        // helper with the listener and info, then video preload. A throw in any
                        // step skips the rest.
                        AdEventReporter.reportClose(rewardVideoAdWrapper.getAdInfo());
                        AdEventReporter.reportExposure(rewardVideoAdWrapper.getAdInfo(), System.currentTimeMillis() - exposureTime);

                        FeedDialogUtils.showAgainDialog(rewardVideoAdWrapper.getAdInteractionListener(), rewardVideoAdWrapper.getAdInfo());

                        AdFetchDispatcher.preloadVideoAds(rewardVideoAdWrapper.getAdInfo());
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onAdClick() {
                    try {
                        if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                            rewardVideoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                        }
                        AdEventReporter.reportClick(rewardVideoAdWrapper.getAdInfo());
                        // Each click on an app ad registers install tracking and reports download
                        // start; unlike the other loaders there is no once-per-ad flag here.
                        if (rewardVideoAdWrapper.getAdInfo().isApp) {
                            addInstallListener(rewardVideoAdWrapper.getAdInfo().packageName, rewardVideoAdWrapper.getAdInfo());
                            AdEventReporter.reportDownloadStart(rewardVideoAdWrapper.getAdInfo());
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onRewardVerify(boolean isReward) {
                    if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                        // The second argument is 2 while the loader's feedDialogLocked flag is set
                        // and 1 otherwise; the reward is reported whether or not a listener
                        // exists.
                        rewardVideoAdWrapper.getAdInteractionListener().onRewardVerify(isReward, UnionAdLoader.feedDialogLocked ? 2 : 1, 0, "");
                    }
                    AdEventReporter.reportReward(rewardVideoAdWrapper.getAdInfo());
                }
            }, false);
            // Must be set before load(), since onAdLoaded reads rewardAd for its price.
            rewardVideoAdWrapper.rewardAd = rewardVideoAD;
            rewardVideoAD.setUserId(GlobalConfig.getDeviceId(AdTool.getAdTool().getContext()));
            rewardVideoAD.setExtraInfo(ExtraParamsUtils.getExtraParams(appId, slot));
            // The best cached reward ad for the slot, if any, updates reportDsp and reportEcpm.
            // Because these are static, values from an earlier call are still sent when no cached
            // ad exists now.
            UnifiedAdInfo bestAdInfo = BiddingCacheManager.getBestRewardAdInfo(slot.getSlotId());
            if (bestAdInfo != null) {
                reportBaiduUpload(bestAdInfo);
            }
            // Custom parameter S always carries the OAID; A and B carry the dsp code and price
            // only when both are known. Example: a best cached gdt ad with cpm "8.5" sends A=3 and
            // B=850.
            RequestParameters.Builder parmBuilder = new RequestParameters.Builder().addCustExt("S", GlobalConfig.getOAID());
            if (!TextUtils.isEmpty(reportDsp) && !TextUtils.isEmpty(reportEcpm)) {
                parmBuilder.addCustExt("A", reportDsp).addCustExt("B", reportEcpm);
            }
            RequestParameters requestParameters = parmBuilder.build();
            rewardVideoAD.setRequestParameters(requestParameters);
            rewardVideoAD.load();
        } catch (Exception ex) {
            // Setup errors go out as an ad_error_ssp event with slot id, source and message, and
            // the caller gets no callback.
            long slotId = slot.getSlotId();
            String message = ex.getMessage();
            Map<String, String> paramMap = AdEventReporter.buildAdParams(null);
            paramMap.put("slot_id", String.valueOf(slotId));
            paramMap.put("source", "ssp");
            paramMap.put("error_message", message);
            ReportHandler.onEvent("ad_error_ssp", paramMap);
        }
    }

    /**
     * 请求SSP全屏插屏视频广告
     */
    public static void loadFullScreenVideo(final UnionAdSlot slot, final AdLoadRequest request) {
        // The guard matches loadExpressFullScreenAd: the listener gets 60006, and the report uses
        // 60001 or 60006 depending on sdkInited and is skipped when isBuff is true.
        if (slot == null || !sdkInited) {
            if (request.fullScreenListener != null) {
                request.fullScreenListener.onError(60006, "请求ssp全屏插屏视频广告错误");
            }
            if (request.isBuff) {


            } else {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(), "ssp", sdkInited ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "sspFull 请求ssp全屏插屏视频广告错误60006 isBuff:" + request.isBuff, true);
            return;
        }
        slot.setAdCount(1);

        BLogger.d("UAD_LOG", "sspFull 请求ssp全屏插屏视频广告 unitId = " + slot.getUnitId() + " isBuff:" + request.isBuff);
        // The slot's ad count is set to 1 before it is registered with the reporter.
        AdEventReporter.cacheSlot(slot, "ssp", request.isBuff);
        // Holder shared by all callbacks below. expressInterstitialAd is assigned before load()
        // because onAdCacheSuccess reads the price from it.
        final AdHolder holder = new AdHolder(null, "ssp");

        ExpressInterstitialListener interstitialListener = new ExpressInterstitialListener() {
            // Limits download-start and install registration to one per ad.
            private boolean isInstalled;
            // Set on exposure and used on close to compute video time.
            private long exposureTime = 0;

            @Override
            public void onADLoaded() {
                BLogger.d("UAD_LOG", "sspFull onADLoaded " + "广告加载成功" + slot.getUnitId());
            }

            @Override
            public void onAdCacheSuccess() {
                BLogger.d("UAD_LOG", "sspFull onAdCacheSuccess" + slot.getUnitId() + " 类型：" + slot.getScreenType());

                final UnifiedAdInfo adInfo = UnifiedAdInfo.fromBaiduInterstitial(slot.getSlotId(), slot.getUnitId(), holder.expressInterstitialAd);
                adInfo.origin = request.origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.position = slot.getScreenType();
                // Ad_online_staus is copied into sessionKey and screen type into position,
                // alongside the usual slot fields.
                adInfo.sessionKey = slot.getAd_online_staus();
                adInfo.priority = slot.getTemplate();
                adInfo.ratio = slot.getExpressViewWidth();
                adInfo.scale = slot.getExpressViewHeight();
                // A parse error falls back to the slot's cpm, as in loadInteractionAd.
                try {
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = Integer.parseInt(holder.expressInterstitialAd.getECPMLevel());
                        adInfo.ecpmLevel = holder.expressInterstitialAd.getECPMLevel();
                        adInfo.cpm = String.format("%.2f", Float.parseFloat(holder.expressInterstitialAd.getECPMLevel()) / 100).replace(",", ".");
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception ex) {
                    adInfo.cpm = slot.getCpm();
                }
                adInfo.floorPrice = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                adInfo.timestamp = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.repeatCount = slot.getReq_count();
                adInfo.showCount = slot.getRty_cn();
                adInfo.hasVideo = slot.isIs_force();
                adInfo.secondaryPrice = "1";
                holder.setAdInfo(adInfo);
                AdEventReporter.reportAdFill(adInfo);
                adInfo.timestamp = 0;
                if (!request.isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                BLogger.d("UAD_LOG", "sspFull" + "请求SSP全屏插屏视频广告成功:" + request.isBuff + " unitId:" + slot.getUnitId() + " cpm:" + slot.getCpm() + " slot:" + slot.getSlotId() + " wf:" + slot.getWf_switch());
                // Only isBuff requests with a waterfall deliver to it; everything else goes to
                // fullScreenListener.
                if (request.waterfallCallback != null && request.isBuff) {
                    request.waterfallCallback.onLoaded(holder);
                } else {
                    if (request.fullScreenListener != null) {
                        request.fullScreenListener.onLoad(holder);
                    }
                }
            }

            @Override
            public void onAdClick() {
                try {
                    BLogger.d("UAD_LOG", "sspFull onAdClick" + slot.getUnitId());
                    if (holder.getAdInteractionListener() != null) {
                        holder.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(holder.getAdInfo());
                    if (holder.getAdInfo() != null && holder.getAdInfo().isApp) {
                        if (!isInstalled) {
                            AdEventReporter.reportDownloadStart(holder.getAdInfo());
                            addInstallListener(holder.getAdInfo().packageName, holder.getAdInfo());
                            isInstalled = true;
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onAdFailed(int arg0, String arg1) {
                try {
                    BLogger.d("UAD_LOG", "sspFull onAdFailed " + "广告加载失败:" + arg1 + " unitId:" + slot.getUnitId());
                    // The slot error report runs only when isBuff is false. The waterfall goes
                    // next while open, otherwise the listener gets the SDK code and message.
                    if (request.isBuff) {


                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, arg0 + ":" + arg1);
                    }

                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("ssp");
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(arg0, arg1);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNoAd(int arg0, String arg1) {
                try {
                    BLogger.d("UAD_LOG", "sspFull onNoAd:" + arg1 + " unitId:" + slot.getUnitId());
                    // Same flow as onAdFailed, for the SDK's no-ad result.
                    if (request.isBuff) {

                    } else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, arg0 + ":" + arg1);
                    }

                    if (request.waterfallCallback != null && !request.waterfallCallback.isFinished()) {
                        request.waterfallCallback.loadNextAd("ssp");
                    } else {
                        if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(arg0, arg1);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onLpClosed() {
                BLogger.d("UAD_LOG", "sspFull onLpClosed" + slot.getUnitId());
            }

            @Override
            public void onAdClose() {
                BLogger.d("UAD_LOG", "sspFull onAdClose" + slot.getUnitId());
                try {
                    // videoTime is close time minus exposure time, and it decides isReward through
                    // DuplicateCreativeChecker. Example: exposed at t and closed at t + 15000
                    // gives 15000. If onADExposed never ran, exposureTime is 0 and videoTime
                    // equals the current epoch milliseconds.
                    long videoTime = System.currentTimeMillis() - exposureTime;
                    AdEventReporter.reportExposure(holder.getAdInfo(), videoTime);
                    AdEventReporter.reportClose(holder.getAdInfo());
                    // Completion is reported on every close, whether or not the reward time was
                    // reached; the reward report follows only when it was.
                    AdEventReporter.reportAdComplete(holder.getAdInfo());
                    boolean isReward = DuplicateCreativeChecker.isRewardTimeReached(holder.getAdInfo(), videoTime);

                    if (isReward) {
                        AdEventReporter.reportReward(holder.getAdInfo());
                    }

                    // Listener order is onVideoComplete, then onRewardVerify with the computed
                    // result, then onAdClose.
                    if (holder.getAdInteractionListener() != null) {
                        holder.getAdInteractionListener().onVideoComplete();
                        BLogger.d("UAD_LOG", "isReward=" + isReward);
                        holder.getAdInteractionListener().onRewardVerify(isReward, 0, "");
                        holder.getAdInteractionListener().onAdClose();
                    }

                    // Video ads are preloaded after the listener calls; a throw earlier in the
                    // block skips the preload.
                    AdFetchDispatcher.preloadVideoAds(holder.getAdInfo());
                } catch (Exception ex) {
                }
            }

            @Override
            public void onADExposed() {
                BLogger.d("UAD_LOG", "sspFull onADExposed" + slot.getUnitId());
                exposureTime = System.currentTimeMillis();
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onAdShow();
                }
                AdEventReporter.reportImpress(holder.getAdInfo());
                if (holder.getAdInfo() != null) {
                    // ActivityGuard is prepared with the package name only once the holder has
                    // info.
                    ActivityGuard.prepare(holder.getAdInfo().packageName);
                }
            }

            @Override
            public void onADExposureFailed() {
                BLogger.d("UAD_LOG", "sspFull onADExposureFailed" + slot.getUnitId());

            }

            @Override
            public void onAdCacheFailed() {
                BLogger.d("UAD_LOG", "sspFull onAdCacheFailed" + slot.getUnitId());

            }
        };

        // Bound to the current non-ad activity; the listener is attached and the object stored on
        // the holder before load().
        ExpressInterstitialAd ad = new ExpressInterstitialAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId());
        ad.setLoadListener(interstitialListener);
        holder.expressInterstitialAd = ad;
        ad.load();
    }
}
