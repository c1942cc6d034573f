/*
 * Makes one fallback attempt to load a feed ad for a single slot through a different ad SDK than
 * the one named. loadNextAd picks the target SDK, marks the strategy finished and calls loadSdkAd.
 * loadSdkAd fills in the slot's app id, unit id and ad count, then hands the slot and listener to
 * the matching loader with a null waterfall callback. The other callback methods do nothing, so
 * the requested flag is the only state that changes.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

public final class FeedAdStrategy implements WaterfallCallback {
    private UnionAdSlot slot;
    private UnionFeedAd.UnionFeedAdListener listener;
    /**
     * Set by the first loadNextAd call and never cleared, so isFinished reports true after one
     * fallback attempt.
     */
    private boolean requested;

    public FeedAdStrategy(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    @Override
    public final void onWaitBarrier() {

    }

    @Override
    public final boolean isCallError(int i, String s) {
        return false;
    }

    @Override
    public final void onError(String message) {

    }

    @Override
    public final void onLoaded(Object ad) {

    }

    @Override
    public final void loadNextAd(String appId) {
        // The comparison ignores case and is null-safe, so "TT" selects "__sdk__gdt", while any
        // other value, null included, selects "__sdk__tt".
        requested = true;
        // fall back to the other SDK than the one that was used
        loadSdkAd("tt".equalsIgnoreCase(appId) ? "__sdk__gdt" : "__sdk__tt", appId);
    }

    @Override
    public final void loadSdkAd(final String id, final String appId) {
        if (slot == null || listener == null) {
            return;
        }
        new StringBuilder("信息流广告位 ").append(slot.getSlotId()).append(" 用 ").append(id).append(" 补余");
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // Slot type 1 uses the info-flow loader; every other type uses the express feed
            // loader.
            if (slot.getSlotType() == 1) {
                GdtAdHelper.loadInfoFlowAd(slot, listener, null, "");
            } else {
                GdtAdHelper.loadExpressFeedAd(slot, listener, null, "", false);
            }
        } else if ("__sdk__ssp".equals(id)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            SspAdManager.loadFeedAd2(slot, listener, null, appId, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdLoader.requestFeed(slot, listener, null, appId, false);
        }
    }

    @Override
    public final void onBackupList(List<String> backupIds, UnionRewardVideoAd ad) {

    }

    @Override
    public final boolean isFinished() {
        return requested;
    }

}
