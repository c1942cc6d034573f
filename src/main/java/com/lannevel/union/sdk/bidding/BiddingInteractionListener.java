/*
 * Merges the ads returned by one bidding interstitial request into
 * UnionAdLoader.interactionBidCache under the slot's id. Errors are only logged, so a failed bid
 * leaves the cache unchanged.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

/**
 * bidding 插屏广告监听
 */
final class BiddingInteractionListener implements UnionInteractionAd.UnionInteractionAdListener {
    final BiddingInteractionTask task;
    final UnionAdSlot slot;

    BiddingInteractionListener(BiddingInteractionTask task, UnionAdSlot adSlot) {
        this.task = task;
        this.slot = adSlot;
    }

    @Override
    public void onError(int code, String message) {
        BLogger.e("UAD_LOG", "缓存bidding插屏广告失败 " + code + " : " + message);
    }

    @Override
    public void onLoad(List<UnionInteractionAd> list) {
        // An existing list is appended to in place; otherwise the returned list itself becomes the
        // cache entry, and later merges modify it.
        if (UnionAdLoader.interactionBidCache.get(slot.getSlotId()) != null) {
            UnionAdLoader.interactionBidCache.get(slot.getSlotId()).addAll(list);
        } else {
            UnionAdLoader.interactionBidCache.put(slot.getSlotId(), list);
        }
        // Sorting after each merge keeps the slot's list in ComparatorSort order, whichever bid
        // arrives first.
        Collections.sort(UnionAdLoader.interactionBidCache.get(slot.getSlotId()), new ComparatorSort());
        BLogger.d("UAD_LOG", "缓存bidding插屏广告成功 size = " + UnionAdLoader.interactionBidCache.get(slot.getSlotId()).size());
    }
}
