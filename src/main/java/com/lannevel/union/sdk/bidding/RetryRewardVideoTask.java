/*
 * Runs one retry of the reward video waterfall for a slot, guarded by a per-slot in-flight flag
 * and a retry ceiling. Static maps on UnionAdLoader keep state across runs: isRequesting blocks
 * overlapping retries and retryCounts counts attempts against maxRetry. A run sets the flag,
 * raises the count, builds a retry list with WfListProvider.handleWfRetryMap and requests it
 * concurrently. Each callback clears the flag, reports the slot and calls retryRewardCache with
 * the loaded ad's wfSort, or "-1" on error. Full-screen results are also merged into
 * fullScreenWfCache.
 */
package com.lannevel.union.sdk.bidding;

import android.text.TextUtils;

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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 激励视频重试任务
 */
final class RetryRewardVideoTask implements Runnable {
    final UnionAdLoader cacheManager;
    final UnionAdSlot slot;
    final long slotId;
    /**
     * Attempts allowed per slot; this task never resets retryCounts, so once the count reaches
     * maxRetry every later run stops at the ceiling check.
     */
    final int maxRetry;

    RetryRewardVideoTask(UnionAdLoader u, UnionAdSlot adSlot, long id, int maxRetry) {
        this.cacheManager = u;
        this.slot = adSlot;
        this.slotId = id;
        this.maxRetry = maxRetry;
    }

    @Override
    public void run() {
        List<AdSetting.Data.As.Wf.So> wfList = WfListProvider.getFinalWfSoList(slot.getSlotId());
        // Config counts only when the list is non-empty and its first entry has a non-empty si;
        // without it the run returns before touching the flag or the count.
        boolean hasWfConfig = wfList != null && wfList.size() != 0 && !TextUtils.isEmpty(wfList.get(0).getSi());
        if (!hasWfConfig) {
            return;
        }

        // 重试请求正在执行时不再发起
        if (UnionAdLoader.isRequesting.containsKey(slotId) && UnionAdLoader.isRequesting.get(slotId) != null && UnionAdLoader.isRequesting.get(slotId)) {
            BLogger.d("UAD_WF_RETRY_LOG", "重试请求正在执行，return");
            return;
        }

        // 重试请求次数
        if (UnionAdLoader.retryCounts.containsKey(slotId) && UnionAdLoader.retryCounts.get(slotId) != null && UnionAdLoader.retryCounts.get(slotId) >= maxRetry) {
            BLogger.d("UAD_WF_RETRY_LOG", slotId + "重试请求次数超过" + maxRetry + ", return");
            return;
        }

        // Setting the flag before the request makes any run that starts while this one is in
        // flight return at the check above; each callback resets it to false.
        UnionAdLoader.isRequesting.put(slotId, true);
        // The first attempt stores 1 and each later one adds one, so the value is the number of
        // attempts started; the slot carries it through setRty_cn.
        UnionAdLoader.retryCounts.put(slotId, !UnionAdLoader.retryCounts.containsKey(slotId) ? 1 : UnionAdLoader.retryCounts.get(slotId) + 1);
        slot.setRty_cn(UnionAdLoader.retryCounts.get(slotId));

        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> retryWfList = WfListProvider.handleWfRetryMap(slot.getSlotId(), wfList);
        BLogger.d("UAD_WF_RETRY_LOG", "重试 slotId=" + slot.getSlotId() + " 重试次数=" + UnionAdLoader.retryCounts.get(slotId) + " wfList.size= " + retryWfList.size());
        UnionAdLoader.requestWfRewardConcurrently(cacheManager, retryWfList, slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                UnionAdLoader.isRequesting.put(slotId, false);
                BLogger.e("UAD_WF_RETRY_LOG", "slotId=" + slotId + " 第" + UnionAdLoader.retryCounts.get(slotId) + "次重试 缓存激励视频失败: " + message);
                AdEventReporter.reportRealSlotUnion(slot);

                UnionAdLoader.retryRewardCache(cacheManager, slot.getSlotId(), "-1");
            }

            @Override
            public void onLoad(UnionRewardVideoAd rewardVideoAd) {
                try {
                    UnionAdLoader.isRequesting.put(slotId, false);
                    AdEventReporter.reportRealSlotUnion(slot);

                    BLogger.e("UAD_RETRY_LOG", Thread.currentThread().getName() + " 重试 slotId=" + slot.getSlotId() + " 缓存激励视频成功 cpm=" + rewardVideoAd.getCpm() +
                            " wfSort=" + rewardVideoAd.getWfSort() + " unitId=" + rewardVideoAd.getAdInfo().unitId);
                    // Anything thrown in this block, such as a missing rewardBidCache entry for
                    // the slot, is only logged and skips the retryRewardCache call, though the
                    // flag has already been cleared.
                    BLogger.d("UAD_WF_RETRY_LOG", "第" + UnionAdLoader.retryCounts.get(slotId) + "次重试成功 瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.rewardBidCache.get(slot.getSlotId()).size());

                    UnionAdLoader.retryRewardCache(cacheManager, slot.getSlotId(), rewardVideoAd.getWfSort());
                } catch (Exception e) {
                    BLogger.e("UAD_WF_RETRY_LOG", "第" + UnionAdLoader.retryCounts.get(slotId) + "次重试 激励视频缓存异常: " + e.getMessage());
                }
            }
        }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override
            public void onLoad(UnionFullScreenVideoAd ad) {
                try {
                    UnionAdLoader.isRequesting.put(slotId, false);
                    AdEventReporter.reportRealSlotUnion(slot);

                    BLogger.e("UAD_WF_RETRY_LOG", "第" + UnionAdLoader.retryCounts.get(slotId) + "次重试 缓存全屏视频成功 cpm=" + ad.getCpm());

                    // An existing list is appended to and re-sorted with FullComparatorSort; a
                    // slot's first ad gets a new one-element list.
                    if (UnionAdLoader.fullScreenWfCache.containsKey(slot.getSlotId())) {
                        UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).add(ad);
                        Collections.sort(UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()), new FullComparatorSort());
                    } else {
                        List<UnionFullScreenVideoAd> ad_list = new ArrayList<UnionFullScreenVideoAd>();
                        ad_list.add(ad);
                        UnionAdLoader.fullScreenWfCache.put(slot.getSlotId(), ad_list);
                    }
                    BLogger.d("UAD_WF_RETRY_LOG", "第" + UnionAdLoader.retryCounts.get(slotId) + "次重试 瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).size());
                    UnionAdLoader.retryRewardCache(cacheManager, slot.getSlotId(), ad.getWfSort());
                    // wfList is the full configured list read at the start of run, not the retry
                    // list.
                    BLogger.d("UAD_WF_RETRY_LOG", "第" + UnionAdLoader.retryCounts.get(slotId) + "次重试 wfSoList.size= " + wfList.size());
                } catch (Exception e) {
                    BLogger.e("UAD_WF_RETRY_LOG", "第" + UnionAdLoader.retryCounts.get(slotId) + "次重试 全屏视频缓存异常: " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                UnionAdLoader.isRequesting.put(slotId, false);
                BLogger.e("UAD_WF_RETRY_LOG", "slotId=" + slotId + " 第" + UnionAdLoader.retryCounts.get(slotId) + "次重试 缓存全屏视频失败: " + message);
                AdEventReporter.reportRealSlotUnion(slot);

                UnionAdLoader.retryRewardCache(cacheManager, slot.getSlotId(), "-1");
            }
        });
    }
}
