/*
 * Rotates a draw video request across SDKs after a failure: tt goes to gdt, gdt goes to ks, and
 * anything else goes to tt. Each loadNextAd call counts an attempt and reports finished from the
 * second call on, while still issuing that second request. loadSdkAd writes the unit id for the
 * chosen SDK into the shared slot. It passes this object to the loader as the waterfall callback,
 * and every other callback here is empty.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

/**
 * draw视频广告在各sdk之间轮换补余
 */
public final class DrawVideoStrategy implements WaterfallCallback {
    /**
     * Number of loadNextAd calls so far; reaching 2 sets ready.
     */
    private                         int    attempts;
    private UnionDrawVideoAd.UnionDrawVideoAdListener callback; //回调
    private UnionAdSlot slot;
    /**
     * Becomes true on the second loadNextAd call and stays true.
     */
    private                         boolean ready;

    public DrawVideoStrategy(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener callback) {
        this.slot = slot;
        this.callback = callback;
    }

    /**
     * 策略：tt 之后用 gdt，gdt 之后用 ks，其余用 tt；第二次补余起视为结束
     */
    @Override
    public void loadNextAd(String slotId) {
        // Pre-increment: the first call makes attempts 1 (not finished), and the second makes it 2
        // and sets ready, yet that second call still requests the next ad below.
        if (++attempts >= 2) {
            ready = true;
        }
        // The default covers null and unknown names, and the "ks" branch sets the same value
        // explicitly. Comparisons ignore case, so "GDT" gives "__sdk__ks".
        String loadNxtId = "__sdk__tt";
        if ("tt".equalsIgnoreCase(slotId)) {
            loadNxtId = "__sdk__gdt";
        } else if ("gdt".equalsIgnoreCase(slotId)) {
            loadNxtId = "__sdk__ks";
        } else if ("ks".equalsIgnoreCase(slotId)) {
            loadNxtId = "__sdk__tt";
        }
        // The lastSdk passed on is the name that failed, not the new key.
        loadSdkAd(loadNxtId, slotId);

    }

    @Override
    public void loadSdkAd(String key, String lastSdk) {
        if (slot == null || callback == null) {
            return;
        }
        new StringBuilder("draw广告位 ").append(slot.getSlotId()).append(" 用 ").append(key).append(" 补余");
        if ("__sdk__gdt".equals(key)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // This strategy goes in as the loader's waterfall callback, with the retry flag false.
            GdtAdHelper.loadDrawVideoAd(slot, this, callback, lastSdk, false);
        } else if ("__sdk__ks".equals(key)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdAdapter.loadDrawVideoAd(slot, this, callback, lastSdk, false);
        } else {
            // Keys other than gdt and ks, including "__sdk__tt", use tt; only the gdt branch also
            // sets the app id.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdLoader.requestDrawVideo(slot, this, callback, lastSdk, false);
        }
    }

    @Override
    public void onWaitBarrier() {

    }

    @Override
    public void onBackupList(List<String> rtv,
                             UnionRewardVideoAd unionBaseAd) {

    }

    @Override
    public boolean isFinished() {
        return ready;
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
