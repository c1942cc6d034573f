/*
 * Starts one ad load on the network named by adTypeInfo's source, with a separate method for each
 * format: rewarded video, full-screen video, full-screen feed (express) and full-screen splash.
 * Each fetch method runs the configured unit id through AdDropManager.getRealUnitId and copies
 * cpm, waterfall order and validity onto the slot. It then stamps the start time and calls the
 * network loader that matches the source; a source matching no branch goes to the TT loader.
 * preloadVideoAds instead builds slot id lists from the bidding configuration and hands them to
 * the waterfall preloader.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.adxloader.AdxAdLoader;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

// 按广告来源（source）分发广告请求，未匹配的来源走 TT 通道
public final class AdFetchDispatcher {

    /**
     * getRealUnitId runs before the source test, so its mapping and count updates happen even for
     * adx and ctest, which never put the result on the slot. Matching ignores case, and a null
     * source fails every test and reaches the else branch.
     */
    public static void fetchBySource(UnionAdSlot slot, AdLoadRequest request, AdTypeInfo adTypeInfo) {
        String source = adTypeInfo.getSource();
        String unitId = AdDropManager.getRealUnitId(adTypeInfo.getUnitId());
        slot.setPlacementId(adTypeInfo.getPlacementId());
        slot.setCpm(adTypeInfo.getCpm());
        // Concatenating with the empty string turns the sort value into text, e.g. 3 becomes "3".
        slot.setWf_sort("" + adTypeInfo.getWf_sort());
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setStartFetchTime(System.currentTimeMillis());
        // adx and ctest receive the source and the request's reward listener, waterfall callback
        // and isBuff flag rather than the request itself; only this branch copies rpm onto the
        // slot.
        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
            slot.setRpm(adTypeInfo.getRpm());
            AdxAdLoader.loadRewardVideoAd(slot, source, request.rewardListener, request.waterfallCallback, request.isBuff);
        } else if ("gdt".equalsIgnoreCase(source)) {
            // Only gdt branches set an app id, looked up from AdUnionTool under "gdt".
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            GdtAdHelper.loadRewardVideoAd(slot, request);
        } else if ("ssp".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            SspAdManager.loadRewardVideo(slot, request);
        } else if ("tt".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            TtAdLoader.requestReward(slot, request);
        } else if ("ks".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            KsAdAdapter.loadRewardVideoAd2(slot, request);
        } else if ("op".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            OppoAdManager.loadRewardVideo(slot, request);
        } else if ("noah".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            NoahAdManager.loadRewardVideoAd(slot, request);
        } else if ("smb".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            SigmobAdBridge.loadRewardVideoAd(slot, request);
        } else {
            slot.setUnitId(unitId);
            TtAdLoader.requestReward(slot, request);
        }
    }

    /**
     * Full-screen video dispatch; is_fs "1" marks the slot as full-screen, and unlike
     * fetchBySource no placement id is set and there is no adx branch.
     */
    public static void fetchSplashBySource(UnionAdSlot slot, AdLoadRequest request, AdTypeInfo adTypeInfo) {
        String source = adTypeInfo.getSource();
        String unitId = AdDropManager.getRealUnitId(adTypeInfo.getUnitId());
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort("" + adTypeInfo.getWf_sort());
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setIs_fs("1");
        slot.setStartFetchTime(System.currentTimeMillis());
        if ("gdt".equalsIgnoreCase(source)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            GdtAdHelper.loadFullScreenInterstitialAd(slot, request);
        } else if ("tt".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            TtAdLoader.requestFullScreenVideo(slot, request);
        } else if ("ssp".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            SspAdManager.loadFullScreenVideo(slot, request);
        } else if ("ks".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            KsAdAdapter.loadFullScreenVideoAd2(slot, request);
        } else if ("smb".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            SigmobAdBridge.loadFullScreenInterstitial(slot, request);
        } else {
            slot.setUnitId(unitId);
            TtAdLoader.requestFullScreenVideo(slot, request);
        }
    }

    // 预加载瀑布流视频广告
    public static void preloadVideoAds(UnifiedAdInfo unifiedAdInfo) {
        try {
            List<Long> listWfFront = new ArrayList<>();
            List<Long> listSo = new ArrayList<>();
            long bidId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            long highestId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            long soId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            long fullBidId = AdTool.getAdTool().getAdxManager().getFullBiddingSlotId();
            long feedBidId = AdTool.getAdTool().getAdxManager().getFeedBiddingSlotId();
            long splashBidId = AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId();
            // A bidding slot with a positive expireTime contributes its expireTime in place of its
            // slot id. Lists are not de-duplicated, so when slotId equals fullBidId and expireTime
            // is 0, fullBidId appears twice.
            if ((bidId == unifiedAdInfo.slotId || highestId == unifiedAdInfo.slotId || soId == unifiedAdInfo.slotId || fullBidId == unifiedAdInfo.slotId || feedBidId == unifiedAdInfo.slotId || splashBidId == unifiedAdInfo.slotId) && unifiedAdInfo.expireTime > 0) {
                listWfFront.add(unifiedAdInfo.expireTime);
                listSo.add(unifiedAdInfo.expireTime);
            } else {
                listWfFront.add(unifiedAdInfo.slotId);
                listSo.add(unifiedAdInfo.slotId);
            }
            if (fullBidId > 0) {
                listWfFront.add(fullBidId);
                listSo.add(fullBidId);
            }
            if (feedBidId > 0) {
                listWfFront.add(feedBidId);
                listSo.add(feedBidId);
            }
            if (bidId > 0) {
                listSo.add(bidId);
            }
            if (highestId > 0) {
                listSo.add(highestId);
            }
            if (soId > 0) {
                listSo.add(soId);
            }
            if (splashBidId > 0) {
                listWfFront.add(splashBidId);
            }
            WfListProvider.getFinalWfSoOffset(listSo);
            UnionAdLoader.getInstance().preLoadWfVideoAd(0L, listWfFront, true);
        } catch (Exception e) {
            BLogger.e("UAD_SPLASH_LOG", "preloadUnionVideoAd error:" + e.getMessage());
        }
    }
    //加载动态feed广告
    public static void fetchExpressBySource(UnionAdSlot slot, AdLoadRequest request, AdTypeInfo adTypeInfo) {
        String source = adTypeInfo.getSource();
        String unitId = AdDropManager.getRealUnitId(adTypeInfo.getUnitId());
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort("" + adTypeInfo.getWf_sort());
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setIs_fs("1");
        slot.setStartFetchTime(System.currentTimeMillis());
        // Width is the screen width in dp minus 20, e.g. a 360 dp screen gives 340.
        slot.setExpressViewWidth(UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext()) - 20.0F);
        if ("gdt".equalsIgnoreCase(source)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            GdtAdHelper.loadFullScreenFeedAd(slot, request);
        } else if ("tt".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            TtAdLoader.requestFullScreenFeed(slot, request);
        } else if ("ssp".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            SspAdManager.loadExpressFullScreenAd(slot, request);
        } else if ("ks".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            KsAdAdapter.loadFeedAd2(slot, request);
        } else {
            slot.setUnitId(unitId);
            TtAdLoader.requestFullScreenFeed(slot, request);
        }
    }

    /**
     * Splash dispatch, with the TT splash loader as fallback for any unmatched source.
     */
    public static void fetchFullSplashVideoAd(UnionAdSlot slot, AdLoadRequest request, AdTypeInfo adTypeInfo) {
        String source = adTypeInfo.getSource();
        String unitId = AdDropManager.getRealUnitId(adTypeInfo.getUnitId());
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort("" + adTypeInfo.getWf_sort());
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setIs_fs("1");
        slot.setStartFetchTime(System.currentTimeMillis());
        BLogger.d("UAD_SPLASH_LOG", slot.getSlotId() + "fetchFullSplashVideoAd:" + source + " unitId:" + unitId);
        if ("gdt".equalsIgnoreCase(source)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            GdtAdHelper.loadFullScreenSplashAd(slot, request);
        } else if ("tt".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            TtAdLoader.requestSplash(slot, request);
        } else if ("ssp".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            SspAdManager.loadSplashWithCallback(slot, request);
        } else if ("ks".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            KsAdAdapter.loadFullScreenSplashAd(slot, request);
        } else if ("smb".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            SigmobAdBridge.loadFullScreenSplashAd(slot, request);
        } else {
            slot.setUnitId(unitId);
            TtAdLoader.requestSplash(slot, request);
        }
    }

}
