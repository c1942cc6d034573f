/*
 * Carries one rewarded or full-screen video load through the waterfall, using public mutable
 * fields that the layers read and update. create fills in the listeners, the waterfall callback,
 * the buffer flag and the origin, and leaves both counters fresh at zero.
 * RewardVideoRequestBuilder can instead pass in existing counters, so several requests count into
 * the same AtomicIntegers.
 */
package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 激励/全屏视频的一次请求：回调、瀑布流与预加载标记，在瀑布流各层和各广告网络之间传递
 */
public final class AdLoadRequest {
    public UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
    public UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener;
    public WaterfallCallback waterfallCallback;
    // 预加载（缓存）请求，不直接交给展示
    public boolean isBuff;
    public String origin;
    // 并发瀑布流各层填充与失败的计数
    public AtomicInteger fillAtomicInteger = new AtomicInteger(0);
    public AtomicInteger errorAtomicInteger = new AtomicInteger(0);
    // 瀑布流下一层的补余信息
    public String extraInfo;
    // 上一次请求失败的广告源
    public String lastSdk;
    /**
     * Carries no initial value from either factory, so it starts false.
     */
    public boolean loading;

    public static AdLoadRequest create(boolean isBuff, UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener,
            WaterfallCallback waterfallCallback, String origin) {
        AdLoadRequest request = new AdLoadRequest();
        request.isBuff = isBuff;
        request.rewardListener = rewardListener;
        request.fullScreenListener = fullScreenListener;
        request.waterfallCallback = waterfallCallback;
        request.origin = origin;
        return request;
    }

    public static final class RewardVideoRequestBuilder {
        public UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
        public UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener;
        // 只交付激励视频
        public boolean rewardOnly;
        public boolean flag;
        public AtomicInteger count1;
        public AtomicInteger count2;

        /**
         * build sets only the listeners, isBuff and the counters. waterfallCallback, origin,
         * extraInfo and lastSdk stay null, and loading stays false.
         */
        public AdLoadRequest build() {
            AdLoadRequest request = new AdLoadRequest();
            request.rewardListener = rewardListener;
            // With rewardOnly true, fullScreenListener stays null even when one was given, so only
            // the reward listener can receive the ad.
            request.fullScreenListener = rewardOnly ? null : fullScreenListener;
            // The builder's flag becomes the request's isBuff.
            request.isBuff = flag;
            // Giving several builders the same count1 and count2 instances makes their requests
            // share one fill counter and one error counter. A null counter keeps the request's own
            // counter, which starts at zero.
            if (count1 != null) {
                request.fillAtomicInteger = count1;
            }
            if (count2 != null) {
                request.errorAtomicInteger = count2;
            }
            return request;
        }
    }
}
