/*
 * Runs an interstitial ad waterfall. loadNextAd submits a task to a pool. The task copies the head
 * entry's position, valid time, slot type and cpm onto the shared slot, removes that entry, and
 * posts an InteractionLoadTask to the main looper. That task sets the unit id and app id and calls
 * the sdk loader, with this object as callback. loadSdkAd loads a backup from a fixed sdk outside
 * the list. isFinished reports when the list is used up.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;

/**
 * @desc 插屏广告位瀑布流
 */
public final class InteractionLoader implements WaterfallCallback {
    /**
     * Package-private so InteractionLoadTask can use the loader's state. It is created again if it
     * is found null before a post.
     */
    Handler handler;

    /**
     * 顺序瀑布流列表
     */
    List<AdSetting.Data.As.Wf.So> sdkList;

    /**
     * 广告位
     */
    UnionAdSlot adSlot;

    /**
     * 监听器
     */
    UnionInteractionAd.UnionInteractionAdListener listener;
    /**
     * True from the constructor. It is forwarded to each tier load and to the tt backup load.
     */
    boolean cacheable;

    /**
     * 插屏广告位
     */
    public InteractionLoader(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> sdkList, UnionInteractionAd.UnionInteractionAdListener listener) {
        this.adSlot = adSlot;
        this.listener = listener;
        this.sdkList = sdkList;
        cacheable = true;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 执行广告瀑布流加载
     */
    @Override
    public void loadNextAd(final String code) {
        // The guard matches isFinished, so a call made after the last tier has been used does
        // nothing.
        if (adSlot == null || listener == null || sdkList == null || sdkList.size() == 0) {
            return;
        }

        BLogger.d("UAD_LOG", "插屏瀑布流串行请求列表长度： " + sdkList.size());
        // 瀑布流逻辑放子线程,按照瀑布流顺序执行
        ExecutorServiceFactory.getThreadPool(6).submit(new Runnable() {
            @Override
            public void run() {
                String sp = sdkList.get(0).getId();
                String unitId = sdkList.get(0).getSi();
                BLogger.d("UAD_LOG", "瀑布流插屏广告位 " + unitId + " 用 " + sp + " 补余");
                adSlot.setAdCount(1);
                adSlot.setWf_sort("" + sdkList.get(0).getPos());
                adSlot.setWf_switch("1");
                adSlot.setValid_time(sdkList.get(0).getVt());
                // Unlike the banner waterfall, this one also copies the tier's slot type.
                adSlot.setSlotType(sdkList.get(0).getSt());
                adSlot.setCpm(sdkList.get(0).getCpm());

                // Removal comes after every read of index 0. With [tt, gdt], one call posts a tt
                // load and leaves [gdt].
                sdkList.remove(0);
                final String lastCode = code;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(new InteractionLoadTask(InteractionLoader.this, unitId, sp, lastCode));
            }
        });
    }

    /**
     * 加载补余sdk广告
     */
    @Override
    public void loadSdkAd(String sp, String code) {
        if (adSlot == null || listener == null) {
            return;
        }

        BLogger.d("UAD_LOG", "插屏广告位 " + adSlot.getSlotId() + " 用 " + sp + " 补余");
        adSlot.setAdCount(1);
        // Only the gdt backup sets an app id. ks, ssp and tt reuse whatever app id the slot
        // already holds. tt passes the cacheable field, while the others pass true.
        if ("__sdk__gdt".equals(sp)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GdtAdHelper.loadInteractionAd(adSlot, listener, null, "", true);
        } else if ("__sdk__ks".equals(sp)) {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            KsAdAdapter.loadInteractionAd(adSlot, listener, null, "", true);
        } else if ("__sdk__ssp".equals(sp)) {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp"));
            SspAdManager.loadInteractionAd(adSlot, listener, null, "", true);
        } else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            TtAdLoader.requestInteraction(adSlot, listener, null, "", cacheable);
        }
    }

    @Override
    public void onLoaded(Object object) {
    }

    @Override
    public void onError(String code) {
    }

    @Override
    public void onBackupList(List<String> bl, UnionRewardVideoAd originAd) {
    }


    @Override
    public boolean isFinished() {
        // True when setup is incomplete or no tier remains.
        if (adSlot == null || listener == null || sdkList == null || sdkList.size() == 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCallError(int errorCode, String errorMsg) {
        // Always returns false.
        return false;
    }

    @Override
    public void onWaitBarrier() {
    }
}
