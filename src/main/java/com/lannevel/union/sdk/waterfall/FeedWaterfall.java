/*
 * Runs a serial waterfall of feed-ad requests for one slot. Each loadNextAd call takes the head
 * entry of the configured list and copies its position, validity time and cpm onto the slot. It
 * then removes the entry and hands the slot to the loader for that entry's network, passing this
 * object so the loader can continue the waterfall. loadSdkAd is a separate fill path: it ignores
 * the list, looks up a unit id per network and loads with a null callback, so no further layer
 * follows from it. The list and the slot are shared, mutable state across calls, and isFinished
 * reports true once either is missing or the list is empty.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;

public final class FeedWaterfall implements WaterfallCallback {
    /**
     * Ordered layers, consumed from the head one per loadNextAd, so its size is the number of
     * untried layers; the constructor keeps the caller's list itself, so the caller sees it
     * shrink.
     */
    List<AdSetting.Data.As.Wf.So> waterfallList;
    UnionAdSlot adSlot;
    UnionFeedAd.UnionFeedAdListener feedListener;
    /**
     * Set to true in the constructor and not changed in this class; passed through as the express
     * flag to every loader except the gdt info-flow one.
     */
    boolean expressFlag;
    private Handler mainHandler;

    public FeedWaterfall(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> waterfallList, UnionFeedAd.UnionFeedAdListener listener) {
        this.adSlot = adSlot;
        this.feedListener = listener;

        this.waterfallList = waterfallList;
        expressFlag = true;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onWaitBarrier() {

    }

    @Override public void onError(String error) {}

    @Override public void onLoaded(Object ad) {}

    @Override
    public void loadNextAd(String sdkTag) {
        // Without a slot or listener there is nothing to load or report to, so the call returns
        // without consuming a layer.
        if (adSlot == null || feedListener == null) {
            return;
        }
        if (waterfallList == null || waterfallList.size() == 0) {
            return;
        }
        // The emptiness check runs on the caller's thread, but the head is read and removed inside
        // the task, which runs on an executor looked up by slot id.
        ExecutorServiceFactory.getThreadPool(adSlot.getSlotId(), 1).submit(new Runnable() {
            @Override
            public void run() {

                BLogger.d("UAD_FEED_LOG", "信息流瀑布流串行请求列表长度： " + waterfallList.size());
                String sdkKey = waterfallList.get(0).getId();
                String unitId = waterfallList.get(0).getSi();
                BLogger.d("UAD_FEED_LOG", "瀑布流信息流广告位 " + adSlot.getSlotId() + " 用 " + sdkKey + " 补余");

                // Every waterfall layer asks its network for exactly one ad.
                adSlot.setAdCount(1);

                // The + "" turns the numeric position into the string the slot stores; an entry
                // with pos 3 gives wf_sort "3".
                adSlot.setWf_sort(waterfallList.get(0).getPos() + "");
                adSlot.setWf_switch("1");
                adSlot.setValid_time(waterfallList.get(0).getVt());
                adSlot.setCpm(waterfallList.get(0).getCpm());

                // Removing the head before dispatch makes the next loadNextAd move on to the
                // following layer; after the last one, isFinished returns true.
                waterfallList.remove(0);
                // Only the gdt and ssp loaders receive sdkTag as their placement id; tt, ks and
                // noah get an empty string.
                String placementId = sdkTag;
                adSlot.setUnitId(unitId);
                // An id other than gdt, tt, ks, ssp or noah matches no branch, so that layer is
                // consumed without any request.
                if ("gdt".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    // Slot type 1 selects the info-flow loader; any other type uses the express
                    // loader.
                    if (adSlot.getSlotType() == 1) {
                        GdtAdHelper.loadInfoFlowAd(adSlot, feedListener, FeedWaterfall.this,placementId);
                    } else {
                        GdtAdHelper.loadExpressFeedAd(adSlot, feedListener, FeedWaterfall.this,placementId, expressFlag);
                    }
                } else if ("tt".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtAdLoader.requestFeed(adSlot, feedListener, FeedWaterfall.this,"", expressFlag);
                } else if ("ks".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsAdAdapter.loadFeedAd(adSlot, feedListener, FeedWaterfall.this,"", expressFlag);
                } else if ("ssp".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                    if (adSlot.getSlotType() == 1) {
                        SspAdManager.loadFeedAd2(adSlot, feedListener, FeedWaterfall.this,placementId, expressFlag);
                    } else {
                        SspAdManager.loadExpressFeedAd(adSlot, feedListener, FeedWaterfall.this,placementId, expressFlag);
                    }
                } else if ("noah".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    NoahAdManager.loadFeedAd(adSlot, feedListener, FeedWaterfall.this,"", expressFlag);
                }
            }
        });
    }

    @Override
    public void loadSdkAd(String sdkTag, String placementId) {
        if (adSlot == null || feedListener == null) {
            return;
        }
        BLogger.d("UAD_FEED_LOG", "信息流广告位 " + adSlot.getSlotId() + " 用 " + sdkTag + " 补余");
        adSlot.setAdCount(1);

        // Unlike loadNextAd, this runs on the caller's thread, never touches the waterfall list
        // and passes a null callback. The gdt branch sets the app id, while the ssp and tt
        // branches leave whatever app id the slot already had.
        if ("__sdk__gdt".equals(sdkTag)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            if (adSlot.getSlotType() == 1) {
                GdtAdHelper.loadInfoFlowAd(adSlot, feedListener, null,"");
            }  else {
                GdtAdHelper.loadExpressFeedAd(adSlot, feedListener, null,"", true);
            }
        } else if ("__sdk__ssp".equals(sdkTag)) {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp"));
            if (adSlot.getSlotType() == 1) {
                SspAdManager.loadFeedAd2(adSlot, feedListener, null,"", true);
            }  else {
                SspAdManager.loadExpressFeedAd(adSlot, feedListener, null,"", true);
            }
        } else {
            // 头条补余
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            // Any tag other than the two above, including null, ends here, and only this branch
            // forwards the placementId argument.
            TtAdLoader.requestFeed(adSlot, feedListener, null,placementId, true);
        }
    }

    @Override public void onBackupList(List<String> backups, UnionRewardVideoAd videoAd) {}

    @Override
    public boolean isFinished() {
        // Returns true when nothing can be loaded (no slot or listener) or nothing is left to load
        // (list null or empty).
        if (adSlot == null || feedListener == null) {
            return true;
        }
        if (waterfallList == null || waterfallList.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCallError(int errorCode, String message) {
        return false;
    }
}
