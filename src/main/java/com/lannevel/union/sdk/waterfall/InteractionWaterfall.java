/*
 * Interaction ad fallback that, after one SDK fails, requests once from the other: "tt" leads to
 * gdt, and anything else leads to tt. loadNextAd marks it finished first. loadSdkAd then fills the
 * shared slot with an ad count of 1 and the ids for the chosen key, and calls that SDK's loader
 * with the listener and no waterfall callback. loadSdkAd also handles an ssp key and unknown keys,
 * which loadNextAd itself never produces. The other callbacks are empty.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

/**
 * 信息流广告瀑布流兜底
 */
public final class InteractionWaterfall implements WaterfallCallback {
    /**
     * True after the first loadNextAd call; nothing resets it.
     */
    private boolean finished;
    private UnionAdSlot slot;
    private UnionInteractionAd.UnionInteractionAdListener listener;

    public InteractionWaterfall(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }


    /**
     * tt 与 gdt 直接对调
     */
    @Override
    public void loadNextAd(String lastSdk) {
        // Set before the null checks in loadSdkAd, so a skipped request still counts as the one
        // attempt.
        finished = true;
        // Case-insensitive: "TT" picks gdt, while null or "gdt" picks tt.
        String loadNxtId = "tt".equalsIgnoreCase(lastSdk)
                ? "__sdk__gdt" : "__sdk__tt";
        loadSdkAd(loadNxtId, lastSdk);

    }

    @Override
    public void loadSdkAd(String key, String lastSdk) {
        if (slot == null || listener == null) {
            return;
        }
        new StringBuilder("信息流广告位 ").append(slot.getSlotId()).append(" 用 ").append(key).append(" 补余");
        // Each fallback asks for a single ad.
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(key)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // Null fills the waterfall callback argument, the retry flag is false, and lastSdk is
            // forwarded unchanged.
            GdtAdHelper.loadInteractionAd(slot, listener, null, lastSdk, false);
        } else if ("__sdk__ssp".equals(key)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            SspAdManager.loadInteractionAd(slot, listener, null, lastSdk, false);
        } else if ("__sdk__tt".equals(key)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdLoader.requestInteraction(slot, listener, null, lastSdk, false);
        } else {
            // Unknown keys still use tt, but unlike "__sdk__tt" this path also sets the slot type
            // from tt config and leaves the app id as it was.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            slot.setSlotType(AdTool.getAdTool().getAdxManager().getSlotType(slot.getSlotId(), "tt"));
            TtAdLoader.requestInteraction(slot, listener, null, lastSdk, false);
        }
    }

    @Override
    public boolean isCallError(int rtCode, String rtMsg) {
        return false;
    }

    @Override
    public void onError(String slotId) {

    }

    @Override
    public void onLoaded(Object unionBaseAd) {

    }

    @Override
    public void onWaitBarrier() {

    }

    @Override
    public void onBackupList(List<String> rtv, UnionRewardVideoAd unionBaseAd) {

    }

    @Override
    public boolean isFinished() {
        return finished;
    }

}
