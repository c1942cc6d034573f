/*
 * Loads rewarded video ads from a backup list of sdk names. The list first comes from config for
 * the given sp and can be replaced by onBackupList. loadNextAd and onError each remove the head
 * name and call loadSdkAd2. loadSdkAd2 records state on the shared AdLoadRequest and posts an
 * sdk-specific load to the main looper. A "priority_ad" entry reuses an ad handed in through
 * onBackupList or starts an adx load that reports back through onLoaded. isFinished and
 * isCallError decide, from the remaining list, when the chain ends.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.adxloader.AdxAdLoader;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

/**
 * @desc 激励视频广告位瀑布流
 */
public final class RewardVideoLoader implements WaterfallCallback {
    private Handler handler;

    /**
     * 优先广告
     */
    UnionRewardVideoAd rewardVideoAd;

    /**
     * 广告位
     */
    UnionAdSlot adSlot;

    /**
     * 监听器
     */
    AdLoadRequest listener;

    /**
     * config下发的补余列表
     */
    private List<String> backupSdkList;

    /**
     * 已经补余的次数
     */
    private int backupUsedCount = 0;


    /**
     * 激励广告位
     */
    public RewardVideoLoader(UnionAdSlot adSlot, AdLoadRequest listener, String sp) {
        this.listener = listener;
        this.adSlot = adSlot;
        // May be null or empty. loadNextAd and onError then return without loading anything.
        backupSdkList = AdTool.getAdTool().getAdxManager().getBackupSdkList(sp);
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * 执行广告瀑布流加载
     */
    @Override
    public void loadNextAd(String code) {
        // Loads only when the slot and the reward listener are present.
        if (adSlot != null && listener.rewardListener != null) {
            if (backupSdkList == null || backupSdkList.size() == 0) {
                return;
            }

            new StringBuilder().append("config补余列表长度： ").append(backupSdkList.size());
            String nextSdk = backupSdkList.get(0);
            backupSdkList.remove(0);

            //下一个与刚出错的gdt或tt相同时跳过
            if (("__sdk__gdt".equalsIgnoreCase(nextSdk) && "gdt".equals(code) && backupSdkList.size() > 0)
                    || ("__sdk__tt".equalsIgnoreCase(nextSdk) && "tt".equals(code) && backupSdkList.size() > 0)) {
                nextSdk = backupSdkList.get(0);
                backupSdkList.remove(0);
            }

            backupUsedCount += 1;
            new StringBuilder().append("激励视频广告位 ").append(adSlot.getSlotId()).append(" 用 ").append(nextSdk).append(" 补余");
            // A backup load always asks for a single ad.
            adSlot.setAdCount(1);
            loadSdkAd2(nextSdk, code);
        }
    }

    /**
     * Empty. Backup loads go through loadSdkAd2.
     */
    @Override
    public void loadSdkAd(String sdkName, String code) {
    }

    private void loadSdkAd2(String sdkName, String code) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // These fields are updated on the caller's thread before the post, so they already hold
        // the new values while the load is still queued.
        listener.lastSdk = code;
        listener.loading = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // gdt also sets a slot type. ssp keeps the slot's existing app id. Names that
                // match no branch fall through to tt.
                if ("__sdk__gdt".equals(sdkName)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt", "rw"));
                    adSlot.setSlotType(AdTool.getAdTool().getAdxManager().getSlotType(adSlot.getSlotId(), "gdt"));

                    GdtAdHelper.loadRewardVideoAd(adSlot, listener);
                } else if ("__sdk__ks".equals(sdkName)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks", "rw"));
                    KsAdAdapter.loadRewardVideoAd2(adSlot, listener);
                } else if ("__sdk__op".equals(sdkName)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "op", "rw"));
                    OppoAdManager.loadRewardVideo(adSlot, listener);
                } else if ("__sdk__ssp".equals(sdkName)) {
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp", "rw"));
                    SspAdManager.loadRewardVideo(adSlot, listener);
                } else if ("priority_ad".equalsIgnoreCase(sdkName)) {
                    if (rewardVideoAd != null) {
                        listener.rewardListener.onLoad(rewardVideoAd);
                        return;
                    }

                    AdxAdLoader.loadRewardVideoAd(adSlot, "adx", listener.rewardListener, RewardVideoLoader.this, false);
                } else {
                    // __sdk__tt 及其他未知sdk都用tt加载
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt", "rw"));
                    TtAdLoader.requestReward(adSlot, listener);
                }
            }
        });
    }

    @Override
    public void onLoaded(Object object) {
        if (listener != null && listener.rewardListener != null) {
            // The object is cast, so callers must pass a UnionRewardVideoAd.
            listener.rewardListener.onLoad((UnionRewardVideoAd) object);
        }
    }

    /**
     * 出错后用补余列表中的下一个sdk加载
     */
    @Override
    public void onError(String code) {
        // Unlike loadNextAd, this path does not skip an entry matching the failed sdk.
        if (adSlot == null || listener.rewardListener == null) {
            return;
        }

        if (backupSdkList == null || backupSdkList.size() == 0) {
            return;
        }

        String nextSdk = backupSdkList.get(0);
        backupSdkList.remove(0);
        backupUsedCount += 1;
        new StringBuilder().append("激励视频广告位 ").append(adSlot.getSlotId()).append(" 用 ").append(nextSdk).append(" 补余");
        //补余切换sdk 不能多条
        adSlot.setAdCount(1);
        loadSdkAd2(nextSdk, code);
    }

    @Override
    public void onBackupList(List<String> bl, UnionRewardVideoAd originAd) {
        // When a list already exists, its contents are replaced in place rather than the reference
        // being swapped.
        if (backupSdkList == null) {
            backupSdkList = bl;
        } else {
            backupSdkList.clear();
            backupSdkList.addAll(bl);
        }

        List<String> notSupportSdkList = AdTool.getAdTool().getAdxManager().getNotSupportSdkList();
        if (notSupportSdkList != null && notSupportSdkList.size() > 0) {
            // adx不接入不支持的sdk，直接移除
            if (backupSdkList != null && backupSdkList.size() > 0) {
                // removeAll drops every occurrence of each unsupported name, not only the first.
                backupSdkList.removeAll(notSupportSdkList);
                new StringBuilder("自售补余列表长度： ").append(backupSdkList.size());
            }
        }
        rewardVideoAd = originAd;
    }


    @Override
    public boolean isFinished() {
        // The chain counts as finished when setup is missing or no backup names remain.
        if (adSlot == null || listener.rewardListener == null) return true;
        if (backupSdkList == null || backupSdkList.size() == 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCallError(int errorCode, String errorMsg) {
        // When the chain cannot continue, the error is passed to the reward listener and true is
        // returned. While entries remain, it returns false and reports nothing.
        if (adSlot == null || listener.rewardListener == null || backupSdkList == null || backupSdkList.size() == 0) {
            if (listener.rewardListener != null) {
                listener.rewardListener.onError(errorCode, errorMsg);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onWaitBarrier() {
    }
}
