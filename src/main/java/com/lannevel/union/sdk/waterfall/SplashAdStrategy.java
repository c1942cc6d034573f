/*
 * Runs a serial splash-ad waterfall over an ordered list of configured sources for one slot. Each
 * loadNextAd call takes the head entry, copies its sort position, valid time and CPM into the
 * shared slot, and posts the load to the main thread. It passes this object to the loader so the
 * loader can ask for the next entry. isFinished turns true once the list is used up. loadSdkAd is
 * a separate single-shot path that gets the unit id from the ADX manager and passes no callback.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

public final class SplashAdStrategy implements WaterfallCallback {
    UnionAdSlot slot;
    UnionSplashAd.UnionSplashAdListener listener;
    boolean allowFallback;
    /**
     * Consumed from the front by loadNextAd, which modifies the list passed to the constructor in
     * place.
     */
    private List<AdSetting.Data.As.Wf.So> adList;
    long timeoutMillis;
    /**
     * Bound to the main looper so each waterfall load starts on the UI thread; loadNextAd
     * recreates it if it is null.
     */
    private Handler mainHandler;

    public SplashAdStrategy(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> adList, UnionSplashAd.UnionSplashAdListener listener, long timeoutMillis) {
        this.slot = slot;
        this.listener = listener;
        this.adList = adList;
        // Starts enabled and is passed to every loader call.
        this.allowFallback = true;
        this.timeoutMillis = timeoutMillis;
        mainHandler = new Handler(Looper.getMainLooper());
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
    public final void loadNextAd(final String appId) {
        if (slot == null || listener == null) {
            return;
        }
        // An empty list ends the waterfall quietly: no loader runs and the listener is not
        // notified here.
        if (adList == null || adList.size() == 0) {
            return;
        }
        BLogger.d("UAD_SPLASH_LOG", "开屏瀑布流串行请求列表长度： " + adList.size());
        // The id and unit id are copied into final locals before the head is removed, because the
        // posted Runnable runs later, when index 0 would already name the next entry.
        final String id = adList.get(0).getId();
        final String unitId = adList.get(0).getSi();
        BLogger.d("UAD_SPLASH_LOG", "瀑布流开屏广告位 " + slot.getSlotId() + " 用 " + id + " 补余 unitId=" + unitId);
        slot.setAdCount(1);
        slot.setWf_sort(adList.get(0).getPos() + "");
        slot.setWf_switch("1");
        slot.setValid_time(adList.get(0).getVt());
        slot.setCpm(adList.get(0).getCpm());
        // The head is removed before the asynchronous load starts, so a list of three entries is
        // used up after three calls, and isFinished then returns true.
        adList.remove(0);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                slot.setUnitId(unitId);
                // An id that matches none of these branches loads nothing and reports nothing,
                // even though its entry has already been dropped from the list.
                if ("gdt".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    GdtAdHelper.loadSplashAd(slot, listener, SplashAdStrategy.this, appId, timeoutMillis, allowFallback);
                } else if ("tt".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtAdLoader.requestSplashWithTimeout(slot, listener, SplashAdStrategy.this, appId, timeoutMillis, allowFallback);
                } else if ("ks".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    // The ks loader is the only one here that is not given timeoutMillis.
                    KsAdAdapter.loadSplashAd(slot, listener, SplashAdStrategy.this, appId, allowFallback);
                } else if ("noah".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    NoahAdManager.loadSplashAd(slot, listener, SplashAdStrategy.this, appId, timeoutMillis, allowFallback);
                } else if ("ssp".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    SspAdManager.loadSplashAd(slot, listener, SplashAdStrategy.this, appId, timeoutMillis, allowFallback);
                } else if ("smb".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                    SigmobAdBridge.loadSplashAd(slot, listener, SplashAdStrategy.this, appId, timeoutMillis, allowFallback);
                }
            }
        });
    }

    @Override
    public final void loadSdkAd(String id, String appId) {
        if (slot == null || listener == null) {
            return;
        }
        BLogger.d("UAD_LOG", "开屏广告位 " + slot.getSlotId() + " 用 " + id + " 补余");
        slot.setAdCount(1);
        // Any id other than the gdt and ks markers falls through to the tt loader, and each branch
        // passes null as the callback instead of this strategy.
        if ("__sdk__gdt".equals(id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdHelper.loadSplashAd(slot, listener, null, appId, timeoutMillis, allowFallback);
        } else if ("__sdk__ks".equals(id)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdAdapter.loadSplashAd(slot, listener, null, appId, allowFallback);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdLoader.requestSplashWithTimeout(slot, listener, null, appId, timeoutMillis, allowFallback);
        }
    }

    @Override
    public final void onBackupList(List<String> backupIds, UnionRewardVideoAd ad) {

    }

    @Override
    public final boolean isFinished() {
        // Reports unfinished only while slot and listener both exist and entries remain, which
        // matches the guards that make loadNextAd return without loading.
        if (slot != null && listener != null) {
            if (adList != null && adList.size() != 0) {
                return false;
            }
        }
        return true;
    }

}
