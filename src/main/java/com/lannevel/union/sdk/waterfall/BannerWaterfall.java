/*
 * Banner fallback that, after one SDK fails, makes a single request on the other SDK: "tt" leads
 * to gdt, and anything else leads to tt. loadNextAd marks the waterfall finished, then delegates
 * to loadSdkAd. loadSdkAd fills the shared slot's ad count and unit id (and the app id for gdt)
 * and hands the slot and listener to the chosen loader. The remaining callbacks do nothing, and
 * isCallError always returns false.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

/**
 * banner广告兜底
 */
public final class BannerWaterfall implements WaterfallCallback {
    /**
     * Set by the first loadNextAd call and never cleared, so isFinished reports true after one
     * fallback attempt.
     */
    private boolean finished;
    private UnionAdSlot slot;
    private UnionBannerAd.UnionBannerAdListener listener;

    public BannerWaterfall(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }


    @Override
    public void loadNextAd(String lastSdk) {
        // Set before the request starts, so the waterfall counts as done even if loadSdkAd returns
        // early on a null slot or listener.
        finished = true;
        // The match ignores case: "TT" gives "__sdk__gdt", while null or "gdt" gives "__sdk__tt".
        String loadNxtId = "tt".equalsIgnoreCase(lastSdk)
                ? "__sdk__gdt" : "__sdk__tt";
        loadSdkAd(loadNxtId, lastSdk);

    }

    @Override
    public void loadSdkAd(String key, String lastSdk) {
        if (slot == null || listener == null) {
            return;
        }
        new StringBuilder("banner广告位 ").append(slot.getSlotId()).append(" 用 ").append(key).append(" 补余");
        // Each fallback asks for one ad.
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(key)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdHelper.loadBannerAd(slot, listener, null, "", false);
        } else {
            // Any key other than "__sdk__gdt" goes to tt, and this branch leaves the slot's app id
            // unchanged.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdLoader.requestBanner(slot, listener, null, lastSdk, false);
        }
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

    @Override
    public void onError(String slotId) {

    }

    @Override
    public void onLoaded(Object unionBaseAd) {

    }

    @Override
    public boolean isCallError(int rtCode, String rtMsg) {
        return false;
    }
}
