/*
 * Turns one bidding entry from the ad settings into slot fields and an AdTypeInfo, then hands them
 * to the AdFetchDispatcher method chosen by the entry's vat code. The eagerly created singleton
 * also holds a reward ad list, a timer and a finish counter that BiddingRetryTimer increments.
 */
package com.lannevel.union.sdk.bidding;

import android.os.CountDownTimer;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;

import java.util.ArrayList;
import java.util.List;

// 竞价广告加载器（单例），按视频类型分发竞价广告请求
public final class BiddingAdLoader {
    private static final BiddingAdLoader INSTANCE;

    static {
        // Built in the static initializer when the class loads, so getInstance never returns null.
        INSTANCE = new BiddingAdLoader();
    }

    public List<UnionRewardVideoAd> rewardAds = new ArrayList<>();
    public CountDownTimer timer;
    /**
     * Number of BiddingRetryTimer runs built with this loader that have reached onFinish.
     */
    public int finishCount;

    private BiddingAdLoader() {
    }

    public static BiddingAdLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Static, so it acts only on the given slot. The si value set as unit id here is replaced by
     * the dispatcher with the getRealUnitId result, except on the adx/ctest rewarded branch.
     */
    public static void loadBiddingAd(UnionAdSlot unionAdSlot, AdSetting.Data.As.Wf.Bso biddingSortInfo, UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener) {
        biddingSortInfo.getId();
        String unitId = biddingSortInfo.getSi();
        unionAdSlot.setWf_switch("2");
        unionAdSlot.setValid_time(biddingSortInfo.getVt());
        unionAdSlot.setUnitId(unitId);
        AdTypeInfo adTypeInfo = new AdTypeInfo();
        adTypeInfo.setSt(unionAdSlot.getSlotType());
        adTypeInfo.setUnitId(unitId);
        adTypeInfo.setValid_time(biddingSortInfo.getVt());
        adTypeInfo.setSource(biddingSortInfo.getId());
        // 判断是否属于全屏视频类型
        boolean fullScreenRequest = "fs".equalsIgnoreCase(biddingSortInfo.getVat()) || "drw".equalsIgnoreCase(biddingSortInfo.getVat()) || "frw".equalsIgnoreCase(biddingSortInfo.getVat()) || "srw".equalsIgnoreCase(biddingSortInfo.getVat());
        // is_fs stays "0" only for rewarded requests; the fs, frw and srw dispatchers set "1"
        // again themselves.
        unionAdSlot.setIs_fs(fullScreenRequest ? "1" : "0");
        AdLoadRequest request = AdLoadRequest.create(true, rewardListener, fullScreenVideoAdListener, null, null);
        if ("fs".equalsIgnoreCase(biddingSortInfo.getVat())) {
            BLogger.e("UAD_FULL_LOG", "请求bidding全屏视频 ");
            AdFetchDispatcher.fetchSplashBySource(unionAdSlot, request, adTypeInfo);
        } else if ("drw".equalsIgnoreCase(biddingSortInfo.getVat())) {
            BLogger.e("UAD_FULL_LOG", "请求bidding全屏draw视频 ");
        } else if ("frw".equalsIgnoreCase(biddingSortInfo.getVat())) {
            BLogger.e("UAD_FULL_LOG", "请求bidding全屏feed视频 ");
            AdFetchDispatcher.fetchExpressBySource(unionAdSlot, request, adTypeInfo);
        } else if ("srw".equalsIgnoreCase(biddingSortInfo.getVat())) {
            BLogger.e("UAD_SPLASH_LOG", unionAdSlot.getSlotId() + " 请求bidding全屏开屏视频 ");
            AdFetchDispatcher.fetchFullSplashVideoAd(unionAdSlot, request, adTypeInfo);
        } else {
            BLogger.e("UAD_LOG", "请求bidding激励视频 ");
            AdFetchDispatcher.fetchBySource(unionAdSlot, request, adTypeInfo);
        }
    }


    /**
     * Called by BiddingRetryTimer once its countdown ends.
     */
    public interface FinishCallback {
        void onComplete();
    }
}
