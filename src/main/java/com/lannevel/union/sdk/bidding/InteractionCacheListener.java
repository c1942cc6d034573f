/*
 * Handles the result of one interstitial waterfall retry for a slot. Both callbacks clear the
 * slot's isRequesting flag, report the slot, then call UnionAdLoader.retryInteractionCache so the
 * retry chain continues. A load also merges the returned ads into interactionAdCache and keeps
 * that list sorted with ComparatorSort.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

/**
 * 插屏 重试瀑布流
 */
final class InteractionCacheListener implements UnionInteractionAd.UnionInteractionAdListener {
    final UnionAdLoader cacheManager;
    final UnionAdSlot slot;
    /**
     * Given separately from slot; onLoad clears isRequesting under this key, while onError uses
     * slot.getSlotId().
     */
    final long slotId;

    InteractionCacheListener(UnionAdLoader u, UnionAdSlot adSlot, long id) {
        this.cacheManager = u;
        this.slot = adSlot;
        this.slotId = id;
    }

    @Override
    public void onError(int code, String message) {
        UnionAdLoader.isRequesting.put(slot.getSlotId(), false);
        BLogger.e("UAD_CP_LOG", "第" + UnionAdLoader.retryCounts.get(slot.getSlotId()) + "次重试缓存插屏广告失败 " + code + " : " + message);
        AdEventReporter.reportRealSlotUnion(slot);
        BLogger.d("UAD_CP_LOG", "插屏重试 重试onError...");
        // "-1" is passed as the waterfall position when nothing loaded, where onLoad passes the
        // first ad's getWfSort.
        UnionAdLoader.retryInteractionCache(cacheManager, slot.getSlotId(), "-1");
    }

    @Override
    public void onLoad(List<UnionInteractionAd> list) {
        UnionAdLoader.isRequesting.put(slotId, false);
        AdEventReporter.reportRealSlotUnion(slot);

        BLogger.d("UAD_CP_LOG", "插屏重试缓存插屏广告成功" + "unitId:" + slot.getUnitId() + " cpm:" + slot.getCpm() + " wfSort:" + slot.getWf_sort());

        // A null list returns after the flag is cleared and the report sent, so no further retry
        // is started from here.
        if (list == null) {
            return;
        }

        if (UnionAdLoader.interactionAdCache.get(slot.getSlotId()) != null) {
            for (int i = 0; i < list.size(); i++) {
                UnionAdLoader.interactionAdCache.get(slot.getSlotId()).add(list.get(i));
            }
            Collections.sort(UnionAdLoader.interactionAdCache.get(slot.getSlotId()), new ComparatorSort());
            BLogger.d("UAD_CP_LOG", "插屏重试重试缓存瀑布流插屏广告成功 size = " + UnionAdLoader.interactionAdCache.get(slot.getSlotId()).size());
        } else {
            // The first load for a slot stores the returned list itself, unsorted; only later
            // merges sort it.
            UnionAdLoader.interactionAdCache.put(slot.getSlotId(), list);
        }

        BLogger.d("UAD_CP_LOG", "插屏重试 重试onLoad...");
        // The chain continues from the first returned ad's wfSort.
        UnionAdLoader.retryInteractionCache(cacheManager, slot.getSlotId(), list.get(0).getWfSort());

    }
}
