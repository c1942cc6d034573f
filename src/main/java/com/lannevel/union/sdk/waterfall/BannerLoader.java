/*
 * Runs a banner ad waterfall. Each loadNextAd call takes the head entry of the shared sdkList,
 * copies its sort position, valid time and cpm onto the ad slot, and removes it. It then passes
 * the slot to the gdt helper or the tt loader, with this loader as the callback. The work is
 * submitted to the thread pool obtained for the slot id, so the list is consumed off the caller's
 * thread. loadSdkAd ignores the list and loads a backup from a fixed sdk. isFinished turns true
 * once the list is empty.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;
import java.util.Vector;

/**
 * @desc banner广告位瀑布流
 */
public final class BannerLoader implements WaterfallCallback {
    private Handler handler;

    /**
     * 顺序瀑布流列表
     */
    Vector<AdSetting.Data.As.Wf.So> sdkList;

    /**
     * 广告位
     */
    UnionAdSlot adSlot;

    /**
     * 监听器
     */
    UnionBannerAd.UnionBannerAdListener listener;
    /**
     * Set to true in the constructor and passed unchanged to every waterfall tier request.
     */
    boolean cacheable;

    /**
     * banner广告位
     */
    public BannerLoader(UnionAdSlot adSlot, Vector<AdSetting.Data.As.Wf.So> sdkList, UnionBannerAd.UnionBannerAdListener listener) {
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
        // loadNextAd does nothing on a missing slot, a missing listener or an empty list, which is
        // exactly when isFinished returns true.
        if (adSlot == null || listener == null || sdkList == null || sdkList.size() == 0) {
            return;
        }

        // 重试功能瀑布流逻辑放子线程,按照瀑布流顺序执行
        ExecutorServiceFactory.getThreadPool(adSlot.getSlotId(), 1).submit(new Runnable() {
            @Override
            public void run() {
                BLogger.d(TAG_BANNER, (adSlot.getRty_cn() > 0 ? "重试 " : "") + "banner场景瀑布流请求列表长度： " +  sdkList.size());
                // Every field is read from index 0 before the removal below, so all of them
                // describe the same tier.
                String sp = sdkList.get(0).getId();
                String unitId = sdkList.get(0).getSi();
                BLogger.d(TAG_BANNER, Thread.currentThread().getName() + " banner场景瀑布流广告位 " + adSlot.getSlotId() + " 下一层：" +  sp + " unitId:" + unitId + " sort:" + sdkList.get(0).getPos() + " obj:" + BannerLoader.this.hashCode());
                adSlot.setAdCount(1);
                adSlot.setWf_sort("" + sdkList.get(0).getPos());
                adSlot.setWf_switch("1");
                adSlot.setValid_time(sdkList.get(0).getVt());
                adSlot.setCpm(sdkList.get(0).getCpm());

                // Each call uses up exactly one tier. With [gdt, tt], the first call loads gdt and
                // leaves [tt].
                sdkList.remove(0);
                adSlot.setUnitId(unitId);
                // Any id other than "gdt" goes to tt, including unknown ids.
                if ("gdt".equals(sp)) {
                    GdtAdHelper.loadBannerAd(adSlot, listener, BannerLoader.this, code, cacheable);
                } else {
                    TtAdLoader.requestBanner(adSlot, listener, BannerLoader.this, code, cacheable);
                }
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

        BLogger.d(TAG_BANNER, "banner广告位 " + adSlot.getSlotId() + " 用 " + sp + " 补余");
        adSlot.setAdCount(1);
        // Only "__sdk__gdt" selects gdt and also sets the app id. Every other value looks up a tt
        // unit id and leaves the app id as it is. Both paths pass null instead of this loader and
        // force cacheable to true.
        if ("__sdk__gdt".equals(sp)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GdtAdHelper.loadBannerAd(adSlot, listener, null, "", true);
        } else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            TtAdLoader.requestBanner(adSlot, listener, null, code, true);
        }
    }

    private final String TAG_BANNER = "UAD_BANNER_LOG";

    /**
     * The result callbacks are empty. Moving to the next tier depends only on loadNextAd being
     * called again.
     */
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
        if (adSlot == null || listener == null || sdkList == null || sdkList.size() == 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCallError(int errorCode, String errorMsg) {
        // Always returns false, so this loader never reports an error itself.
        return false;
    }

    @Override
    public void onWaitBarrier() {
    }
}
