/*
 * Runs one bidding round for whichever slot the ad manager currently reports as the bidding slot.
 * Two static maps in UnionAdLoader control it: isRequesting keeps rounds for a slot from
 * overlapping, and retryCounts limits how many rounds run. If the waterfall is usable, the slot is
 * marked busy and its count is advanced. The list is then reduced by WfListProvider.handle04WfMap
 * and passed to requestWfRewardConcurrently with a reward listener and a full-screen listener.
 * Each callback clears the busy flag and calls resetLoadingAfterTimeout, so the next round can
 * pass the gate.
 */
package com.lannevel.union.sdk.bidding;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class FourthBidRequestTask implements Runnable {
    /**
     * The loader is only passed on, to the request and to resetLoadingAfterTimeout; the slot id is
     * looked up anew on every run.
     */
    final UnionAdLoader cacheManager;

    FourthBidRequestTask(UnionAdLoader manager) {
        cacheManager = manager;
    }
    
    @Override
    public final void run() {
        UnionAdSlot slot;
        final long slotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        // The slot asks for one ad, and its type comes from the waterfall slot-type lookup for the
        // same id.
        slot = new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(slotId)).setAdCount(1).build();
        final List wfList = WfListProvider.getFinalWfSoList(slotId);
        // A round needs a non-empty list whose first entry has a non-empty si; otherwise run
        // returns before touching either shared map.
        boolean isWfReq = wfList == null || wfList.size() == 0 || TextUtils.isEmpty(((AdSetting.Data.As.Wf.So) wfList.get(0)).getSi()) ? false : true;
        if (!isWfReq) {
            return;
        }
        final int maxRequestCount = AdTool.getAdTool().getAdxManager().getRetryCount(slotId);
        // Only a stored value of true blocks; a missing key, a null or false lets the round
        // continue.
        if (UnionAdLoader.isRequesting.containsKey(slotId) && UnionAdLoader.isRequesting.get(slotId) != null && UnionAdLoader.isRequesting.get(slotId).booleanValue()) {
            BLogger.d("UAD_FOUR_RETRY", slotId + "请求正在执行，return");
        } else if (UnionAdLoader.retryCounts.containsKey(slotId) && UnionAdLoader.retryCounts.get(slotId) != null && UnionAdLoader.retryCounts.get(slotId).intValue() >= maxRequestCount) {
            BLogger.d("UAD_FOUR_RETRY", slotId + " 场景重试请求次数超过" + maxRequestCount + ", return");
        } else {
            // The flag is set before the asynchronous request starts, so a run arriving meanwhile
            // takes the busy branch until a callback clears it.
            UnionAdLoader.isRequesting.put(slotId, true);
            Map<Long, Integer> map = UnionAdLoader.retryCounts;
            // 首次请求计数从 -1 开始
            int count;
            if (!UnionAdLoader.retryCounts.containsKey(slotId)) {
                count = -1;
            } else {
                count = UnionAdLoader.retryCounts.get(slotId).intValue() + 1;
            }
            map.put(slotId, count);
            BLogger.d("UAD_FOUR", slotId + "进行04竞价请求 重试次数=" + String.valueOf(UnionAdLoader.retryCounts.get(slotId)));
            // Both bidding flags are set on the slot before it is handed to the requester.
            slot.setBiddingSlot(true);
            slot.setBidding(true);
            // The requester gets this handled list, not wfList; wfList is later read only for its
            // size in a log.
            CopyOnWriteArrayList temp04SoList = WfListProvider.handle04WfMap(wfList);
            BLogger.d("UAD_FOUR", "竞价 slotId=" + slot.getSlotId() + " wfList.size= " + temp04SoList.size());
            UnionAdLoader.requestWfRewardConcurrently(cacheManager, temp04SoList, slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                @Override
                public final void onError(int code, String msg) {
                    // A reward failure clears the flag, reports the slot and resets loading, so
                    // the next run may try again while the count allows.
                    UnionAdLoader.isRequesting.put(slotId, false);
                    BLogger.e("UAD_RETRY_LOG", "第" + String.valueOf(UnionAdLoader.retryCounts.get(slotId)) + "次04竞价 缓存激励视频失败: " + msg);
                    AdEventReporter.reportRealSlotUnion(slot);
                    UnionAdLoader.resetLoadingAfterTimeout(cacheManager);
                }

                @Override
                public final void onLoad(UnionRewardVideoAd ad) {
                    try {
                        // The flag is cleared and the slot reported before the log that reads
                        // rewardBidCache, so an exception in that lookup, caught below, does not
                        // leave the slot busy.
                        UnionAdLoader.isRequesting.put(slotId, false);
                        AdEventReporter.reportRealSlotUnion(slot);
                        BLogger.e("UAD_RETRY_LOG", Thread.currentThread().getName() + " 竞价 slotId=" + slot.getSlotId() + " 缓存激励视频成功" + " cpm=" + ad.getCpm() + " wfSort=" + ad.getWfSort() + " unitId=" + ad.getAdInfo().unitId);
                        BLogger.d("UAD_RETRY_LOG", "第" + String.valueOf(UnionAdLoader.retryCounts.get(slotId)) + "次04竞价 瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.rewardBidCache.get(Long.valueOf(slot.getSlotId())).size());
                        UnionAdLoader.resetLoadingAfterTimeout(cacheManager);
                    } catch (Exception e) {
                        BLogger.e("UAD_RETRY_LOG", "第" + String.valueOf(UnionAdLoader.retryCounts.get(slotId)) + "次04竞价 激励视频缓存异常: " + e.getMessage());
                        UnionAdLoader.resetLoadingAfterTimeout(cacheManager);
                    }
                }
            }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                @Override
                public final void onError(int code, String msg) {
                    UnionAdLoader.isRequesting.put(slotId, false);
                    BLogger.e("UAD_FOUR", "竞价 缓存全屏视频失败: " + msg);
                    UnionAdLoader.resetLoadingAfterTimeout(cacheManager);
                }

                @Override
                public final void onLoad(UnionFullScreenVideoAd fullScreenVideoAd) {
                    try {
                        BLogger.e("UAD_FOUR", "竞价 缓存全屏视频成功 cpm=" + fullScreenVideoAd.getCpm());
                        // A new ad is appended and the list is re-sorted with FullComparatorSort;
                        // the first ad for a slot starts a fresh list.
                        if (UnionAdLoader.fullScreenWfCache.containsKey(slot.getSlotId())) {
                            UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).add(fullScreenVideoAd);
                            Collections.sort(UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()), new FullComparatorSort());
                        } else {
                            List<UnionFullScreenVideoAd> temp = new ArrayList<>();
                            temp.add(fullScreenVideoAd);
                            UnionAdLoader.fullScreenWfCache.put(slot.getSlotId(), temp);
                        }
                        BLogger.d("UAD_FOUR", "竞价 瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).size());
                        BLogger.d("UAD_FOUR", "竞价 wfSoList.size= " + wfList.size());
                        // The flag is cleared after the cache update; the catch branch clears it
                        // too, so a failure here still lets the next round run.
                        UnionAdLoader.isRequesting.put(slotId, false);
                        UnionAdLoader.resetLoadingAfterTimeout(cacheManager);
                    } catch (Exception e) {
                        BLogger.e("UAD_FOUR", "竞价 全屏视频缓存异常: " + e.getMessage());
                        UnionAdLoader.isRequesting.put(slotId, false);
                        UnionAdLoader.resetLoadingAfterTimeout(cacheManager);
                    }
                }
            });
        }
    }
}
