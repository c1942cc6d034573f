/*
 * Runnable that sends one third-party bidding interstitial request for the config entry at
 * position index in list. It fills a clone of the slot from that entry and passes it to
 * UnionAdLoader.dispatchInteractionAdFromCache with a BiddingInteractionListener, which stores any
 * result in the bid cache.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.List;

final class BiddingInteractionTask implements Runnable {
    final UnionAdLoader cacheManager;
    final UnionAdSlot slot;
    /**
     * Raw list whose elements are cast to AdSetting.Data.As.Wf.Bso in run; a bad index or element
     * type throws, and the generic catch absorbs it.
     */
    final List list;
    final int index;

    BiddingInteractionTask(UnionAdLoader u, UnionAdSlot s, List l, int i) {
        this.cacheManager = u;
        this.slot = s;
        this.list = l;
        this.index = i;
    }

    @Override
    public void run() {
        try {
            // Cloning keeps the switch, valid time and unit id set below off the caller's slot.
            UnionAdSlot slot = this.slot.clone();
            BLogger.d("UAD_LOG", "发起第三方bidding插屏竞价请求:unitId=" + ((AdSetting.Data.As.Wf.Bso) list.get(index)).getSi());
            BiddingInteractionListener listener = new BiddingInteractionListener(this, slot);
            slot.setWf_switch("2");
            String si = ((AdSetting.Data.As.Wf.Bso) list.get(index)).getId();
            // getId is the value dispatched and reported, while getSi becomes the slot's unit id.
            String transId = ((AdSetting.Data.As.Wf.Bso) list.get(index)).getSi();
            slot.setValid_time(((AdSetting.Data.As.Wf.Bso) list.get(index)).getVt());
            slot.setUnitId(transId);
            List<UnionInteractionAd> adCache = UnionAdLoader.interactionAdCache.get(slot.getSlotId());
            // The slot is reported only when the waterfall interstitial cache, not the bid cache,
            // already holds ads for this slot.
            if (adCache != null && adCache.size() > 0) {
                AdEventReporter.reportAdSlot(slot, si);
            }
            UnionAdLoader.dispatchInteractionAdFromCache(slot, si, listener, null);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }
}
