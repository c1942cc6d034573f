/*
 * Reward/full-screen video fallback that walks an ordered SDK list loaded from ad config for the
 * slot id, spending one entry per attempt. Both onError and loadNextAd take the head of the list,
 * increment count, set the ad count to 1 and call loadBackupSdk. loadBackupSdk posts the request
 * to the main thread and picks ids by SDK key using the "fs" lookup. loadNextAd also records
 * lastSdk on the shared AdLoadRequest and skips an entry naming the SDK that just failed. Once the
 * list is empty, isCallError reports the error to fullScreenListener, and onLoaded forwards a
 * loaded ad to rewardListener.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

import java.util.List;

/**
 * 激励视频瀑布流兜底 多sdk按顺序补
 */
public final class RewardVideoWaterfall implements WaterfallCallback {
    private Handler              handler; //主线程Handler，用于发起补余请求
    private List<String>         backupList; //补充sdk列表
    private int                  count = 0; //补量次数
    /**
     * Shared request state; this class writes its lastSdk and reads its fullScreenListener and
     * rewardListener.
     */
    AdLoadRequest callback; //回调
    UnionAdSlot  slot;

    public RewardVideoWaterfall(UnionAdSlot slot, AdLoadRequest callback,
                                String slotId) {
        this.slot = slot;
        this.callback = callback;
        // Keyed by the slotId argument rather than by the slot's own id.
        backupList = AdTool.getAdTool().getAdxManager()
                .getFullScreenBackupSdkList(slotId);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 出错后用补余列表中的下一个sdk补量
     */
    @Override
    public void onError(String slotId) {
        // An empty list makes this a no-op, and no error is reported here.
        if (slot == null || callback.fullScreenListener == null || backupList == null || backupList.size() == 0) {
            return;
        }
        // onError takes the head without the same-SDK skip that loadNextAd applies.
        String backupSdk = backupList.get(0);
        backupList.remove(0);
        count++;
        new StringBuilder("激励视频广告位 ").append(slot.getSlotId()).append(" 用 ").append(backupSdk).append(" 补余");
        slot.setAdCount(1);
        loadBackupSdk(backupSdk);
    }

    @Override
    public void loadNextAd(String lastSdk) {
        if (callback == null || slot == null || callback.fullScreenListener == null || backupList == null || backupList.size() == 0) {
            return;
        }
        new StringBuilder("config补余列表长度： ").append(backupList.size());
        String backupSdk = backupList.get(0);
        backupList.remove(0);
        // 防止拿到上一个已经加载过的同一个平台的，如果补余同sdk再走一遍，自动到下一个补余
        if (("__sdk__gdt".equalsIgnoreCase(backupSdk) && "gdt".equals(lastSdk) && backupList.size() > 0) ||
                ("__sdk__tt".equalsIgnoreCase(backupSdk) && "tt".equals(lastSdk) && backupList.size() > 0)) {
            // With list [__sdk__tt, __sdk__gdt] and lastSdk "tt", the tt head is dropped and gdt
            // is requested. With list [__sdk__tt] alone, the size check fails and tt is requested
            // again. The backupSdk match ignores case, but the lastSdk match is case-sensitive.
            backupSdk = backupList.get(0);
            backupList.remove(0);
        }
        count++;
        new StringBuilder("激励视频广告位 ").append(slot.getSlotId()).append(" 用 ").append(backupSdk).append(" 补余");
        slot.setAdCount(1);
        // 记录上一次请求的sdk
        callback.lastSdk = lastSdk;
        // Both entries taken above are already removed, so a failure here moves on to whatever
        // follows them.
        loadBackupSdk(backupSdk);
    }


    /**
     * 根据补余的sdk对广告位进行请求
     */
    private void loadBackupSdk(final String backupSdk) {
        // Recreated if missing; the constructor normally sets it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The request runs later on the main thread, after the caller has already set the ad count
        // and removed the entry.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("__sdk__gdt".equals(backupSdk)) {
                    // gdt and ks set the app id, while ssp and tt keep the slot's current one.
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    // Unit ids here use the three-argument lookup with "fs", unlike the
                    // two-argument lookup in the banner and draw classes.
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt", "fs"));
                    GdtAdHelper.loadRewardVideoAd(slot, callback);
                } else if ("__sdk__ssp".equals(backupSdk)) {
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp", "fs"));
                    SspAdManager.loadExpressFullScreenAd(slot, callback);
                } else if ("__sdk__ks".equals(backupSdk)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks", "fs"));
                    KsAdAdapter.loadFullScreenVideoAd2(slot, callback);
                } else {
                    // 其余情况（含__sdk__tt）都用tt补余
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt", "fs"));
                    TtAdLoader.requestReward(slot, callback);
                }
            }
        });
    }

    @Override
    public void loadSdkAd(String renderStyle, String s) {

    }

    @Override
    public void onLoaded(Object unionBaseAd) {
        //把加载到的ad转换成union的ad回调出去
        if (callback != null && callback.rewardListener != null) {
            // The object must be a UnionRewardVideoAd or the cast throws ClassCastException;
            // nothing is delivered if callback or rewardListener is null.
            callback.rewardListener.onLoad((UnionRewardVideoAd)unionBaseAd);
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
        // Same condition as isCallError, so when this is true, isCallError will report the error.
        return slot == null || callback.fullScreenListener == null || backupList == null || backupList.size() == 0;
    }

    @Override
    public boolean isCallError(int rtCode, String rtMsg) {
        // Returns true when no fallback remains, after passing rtCode and rtMsg to
        // fullScreenListener if one exists. False means the caller can still try the next entry.
        if (slot == null || callback.fullScreenListener == null || backupList == null || backupList.size() == 0) {
            if (callback.fullScreenListener != null) {
                callback.fullScreenListener.onError(rtCode, rtMsg);
            }
            return true;
        }
        return false;
    }
}
