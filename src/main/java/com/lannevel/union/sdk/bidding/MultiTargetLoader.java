/*
 * Fills UnionAdLoader's shared reward and full-screen queues with ads from a configured target
 * list for the slot id returned by getOtherAdSlotId. fetchMultiTargetAds returns early when the
 * static fetching flag is set, when either queue already holds the configured cache size, or when
 * the target list is empty. Otherwise it issues one request per target: targets whose vat is "fs"
 * go to fetchSplashBySource and the rest to fetchBySource. Each request's callbacks clear the flag
 * and, on success, append the ad to its queue and re-sort it with ComparatorSort.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

public final class MultiTargetLoader {

    /**
     * Guard shared by every call. It is set true as each request is issued and set false by any
     * callback, success or error, so one finished request reopens it even while others are still
     * pending.
     */
    public static boolean fetching = false;

    /**
     * 获取vivo多阶目标广告并缓存
     */
    public static void fetchMultiTargetAds() {
        if (fetching) {
            return;
        }
        BLogger.d("UAD_MULTY_LOG", "fetchMultTargetCpmRewardVideoAd AdManager.cacheMultiRewardAd.size()=" + UnionAdLoader.rewardAdQueue.size());
        long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
        int cacheSize = AdTool.getAdTool().getAdxManager().getVivoMultiCacheSize(otherAdSlotId);
        // The fetch stops when either queue reaches the size, so a full reward queue also blocks
        // full-screen fills. With size 3 and two reward ads queued, requests go ahead.
        boolean rewardOverflow = UnionAdLoader.rewardAdQueue.size() >= cacheSize;
        boolean fullOverflow = UnionAdLoader.fullScreenAdQueue.size() >= cacheSize;
        if (rewardOverflow || fullOverflow) {//已经缓存足够的广告
            return;
        }
        //目标瀑布流
        List<AdSetting.Data.As.Wf.Bso> dSoList = AdTool.getAdTool().getAdxManager().getDsoList(otherAdSlotId);
        BLogger.d("UAD_MULTY_LOG", "dSoList.size=" + (dSoList == null ? 0 : dSoList.size()));
        if (dSoList == null || dSoList.size() == 0) {
            return;
        }
        // One slot object is built per call and reused across iterations. Each pass overwrites its
        // unit id, valid time and flags before dispatch, and the listeners log its slot id, which
        // is the same for every target.
        UnionAdSlot mSlot = new UnionAdSlot.Builder().setSlotId(otherAdSlotId).setAdCount(1).build();
        for (int i = 0; i < dSoList.size(); i++) {
            fetching = true;
            AdSetting.Data.As.Wf.Bso wf = dSoList.get(i);
            UnionRewardVideoAd.UnionRewardVideoAdListener listener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    fetching = false;
                    BLogger.d("UAD_MULTY_LOG", mSlot.getSlotId() + " vivo多阶目标激励视频缓存失败: " + message);
                }

                @Override
                public void onLoad(UnionRewardVideoAd unionRewardVideoAd) {
                    try {
                        // fetching is cleared before the add, so an exception while adding or
                        // sorting is only logged and the guard is already open.
                        fetching = false;
                        BLogger.d("UAD_MULTY_LOG", Thread.currentThread().getName() + " slotId=" + mSlot.getSlotId() + " vivo多阶目标激励视频缓存成功 cpm=" + unionRewardVideoAd.getCpm() + " unitId=" + unionRewardVideoAd.getAdInfo().unitId);
                        UnionAdLoader.rewardAdQueue.add(unionRewardVideoAd);
                        // Sorting after every add keeps the queue in ComparatorSort order for
                        // whoever reads it next.
                        Collections.sort(UnionAdLoader.rewardAdQueue, new ComparatorSort());
                        BLogger.d("UAD_MULTY_LOG", "vivo多阶目标激励视频缓存成功 cpm=" + unionRewardVideoAd.getAdInfo().cpm);
                    } catch (Exception e) {
                        BLogger.e("UAD_MULTY_LOG", "vivo多阶目标激励视频缓存异常: " + e.getMessage());
                    }
                }
            };
            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener = new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    fetching = false;
                    BLogger.d("UAD_FULL_LOG", mSlot.getSlotId() + "vivo多阶目标全屏视频缓存失败: " + message);
                }

                @Override
                public void onLoad(UnionFullScreenVideoAd unionFullScreenVideoAd) {
                    try {
                        fetching = false;
                        BLogger.d("UAD_FULL_LOG", Thread.currentThread().getName() + " slotId=" + mSlot.getSlotId() + " vivo多阶目标激励视频缓存成功 cpm=" + unionFullScreenVideoAd.getCpm() + " unitId=" + unionFullScreenVideoAd.getAdInfo().unitId);
                        UnionAdLoader.fullScreenAdQueue.add(unionFullScreenVideoAd);
                        Collections.sort(UnionAdLoader.fullScreenAdQueue, new ComparatorSort());
                        BLogger.d("UAD_FULL_LOG", "vivo多阶目标全屏视频缓存成功 cpm=" + unionFullScreenVideoAd.getAdInfo().cpm);
                    } catch (Exception e) {
                        BLogger.e("UAD_FULL_LOG", mSlot.getSlotId() + "vivo多阶目标全屏视频缓存失败: " + e.getMessage());
                    }
                }
            };

            String adThirdUnitId = wf.getId();
            String unitId = wf.getSi();
            mSlot.setWf_switch("3");
            mSlot.setValid_time(wf.getVt());
            mSlot.setUnitId(unitId);
            AdTypeInfo adTypeInfo = new AdTypeInfo();
            adTypeInfo.setSt(mSlot.getSlotType());
            adTypeInfo.setUnitId(unitId);
            adTypeInfo.setValid_time(wf.getVt());
            // The target's id becomes the source, while its si becomes the unit id on both the
            // slot and the type info.
            adTypeInfo.setSource(wf.getId());
            mSlot.setIs_fs("fs".equalsIgnoreCase(wf.getVat()) ? "1" : "0");
            // Both the reward and full-screen listeners go into the one request, so it carries a
            // callback for either queue.
            AdLoadRequest adLoadRequest = AdLoadRequest.create(true, listener, fullScreenVideoAdListener, null, null);
            // The vat check is case-insensitive and matches the is_fs value set above. "fs" or
            // "FS" takes the full-screen path, and anything else, including null, goes to
            // fetchBySource.
            if ("fs".equalsIgnoreCase(wf.getVat())) {
                BLogger.e("UAD_MULTY_LOG", "请求多阶全屏视频 ");
                AdFetchDispatcher.fetchSplashBySource(mSlot, adLoadRequest, adTypeInfo);
            } else {
                BLogger.e("UAD_MULTY_LOG", "请求多阶激励视频 ");
                AdFetchDispatcher.fetchBySource(mSlot, adLoadRequest, adTypeInfo);
            }
        }

    }
}
