/*
 * Serves draw video fallback from a configured waterfall list, taking one entry per loadNextAd
 * call in list order. Each entry supplies the SDK name, unit id, sort position, valid time and
 * cpm, which are copied into the shared slot before the entry is removed; the load itself is
 * posted to the main thread. isFinished turns true once the list is empty or a required field is
 * null. loadSdkAd is a separate path that looks up the unit id from ad config by SDK key and
 * passes null instead of this waterfall to the loader.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

/**
 * draw视频广告瀑布流兜底
 */
public final class DrawVideoWaterfall implements WaterfallCallback {
    /**
     * Main-thread handler through which list-driven requests are posted.
     */
    private Handler                         handler;
    /**
     * The constructor keeps the caller's list reference, so each removal here also shrinks the
     * caller's list.
     */
    private List<AdSetting.Data.As.Wf.So>   backupList;
    UnionAdSlot slot;
    /**
     * Set true in the constructor and not changed here; passed as the retry flag to every
     * list-driven load.
     */
    boolean                                 retryable;
    UnionDrawVideoAd.UnionDrawVideoAdListener listener;

    public DrawVideoWaterfall(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> backupList,
                              UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        this.slot = slot;
        this.listener = listener;
        this.backupList = backupList;
        retryable = true;
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * 从瀑布流列表取出下一个代码位并请求
     */
    @Override
    public void loadNextAd(final String lastSdk) {
        // An empty list ends the waterfall silently, and the listener is not notified here.
        if (slot == null || listener == null || backupList == null || backupList.size() == 0) {
            return;
        }
        BLogger.d("UAD_LOG", "draw瀑布流串行请求列表长度： " + backupList.size());
        final String renderStyle, code;
        // Always reads index 0 because each call removes the head. For example, a list [gdt A, tt
        // B] requests A first and B on the next call.
        renderStyle = backupList.get(0).getId();
        code = backupList.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流draw广告位 " + code + " 用 " + renderStyle + " 补余");
        //给UnionAdSlot赋值
        slot.setWf_sort(backupList.get(0).getPos() + "");
        slot.setWf_switch("1");
        slot.setValid_time(backupList.get(0).getVt());
        slot.setCpm(backupList.get(0).getCpm());
        // Removed before the request is posted, so isFinished can already be true while the last
        // request is still pending.
        backupList.remove(0);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The slot fields above are set on the calling thread, while the unit id and the loader
        // call happen later on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                slot.setUnitId(code);
                // Matching is case-sensitive. A name other than "gdt", "tt" or "ks" posts no
                // request, so that entry is consumed with nothing loaded.
                if ("gdt".equals(renderStyle)) {
                    GdtAdHelper.loadDrawVideoAd(slot, DrawVideoWaterfall.this, listener, lastSdk, retryable);
                } else if ("tt".equals(renderStyle)) {
                    TtAdLoader.requestDrawVideo(slot, DrawVideoWaterfall.this, listener, lastSdk, retryable);
                } else if ("ks".equals(renderStyle)) {
                    // ks gets an empty string rather than lastSdk.
                    KsAdAdapter.loadDrawVideoAd(slot, DrawVideoWaterfall.this, listener, "", retryable);
                }
            }
        });
    }

    @Override
    public void loadSdkAd(String key, String lastSdk) {
        if (slot == null || listener == null) {
            return;
        }
        BLogger.d("UAD_LOG", "draw广告位 " + slot.getSlotId() + " 用 " + key + " 补余");
        if ("__sdk__gdt".equals(key)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // Here null replaces the waterfall callback and retry is true; the gdt and ks branches
            // pass an empty lastSdk.
            GdtAdHelper.loadDrawVideoAd(slot, null, listener, "", true);
        } else if ("__sdk__ks".equals(key)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdAdapter.loadDrawVideoAd(slot, null, listener, "",true);
        } else {
            // Any key other than gdt and ks, including unknown ones, goes to tt.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdLoader.requestDrawVideo(slot, null, listener, lastSdk, true);
        }
    }

    @Override
    public boolean isCallError(int rtCode, String rtMsg) {
        return false;
    }

    @Override
    public void onBackupList(List<String> rtv, UnionRewardVideoAd unionBaseAd) {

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
    public boolean isFinished() {
        // Same checks as the loadNextAd guard, so true means the next loadNextAd would do nothing.
        return slot == null || listener == null || backupList == null || backupList.size() == 0;
    }
}
