/*
 * Contract for the mediation loader. Load methods fetch an ad for a UnionAdSlot and report through
 * the given listener. Preload methods take only a slot, plus timing for splash and video. The
 * remaining methods check readiness, return cached prices or forward events. loadBannerAd and
 * loadFeedAd return their ad directly instead of through a listener.
 */
package com.lannevel.union.sdk;

import java.util.HashMap;
import java.util.List;

/**
 * 聚合广告的请求入口，由 AdUnionTool.getAdManager() 交付
 */
public interface UnionAdManager {

    void fetchBannerAd(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener);

    /**
     * Cached prices come back as double, while UnionAdSlot holds its cpm as text.
     */
    double getHCpmFromCacheInsert(long slotId);

    double getHCpmFromCacheReward(long slotId);

    boolean isReady(long slotId);

    UnionBannerAd loadBannerAd(UnionAdSlot slot);

    void loadDrawVideoAd(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener);

    UnionFeedAd loadFeedAd(UnionAdSlot slot);

    void loadFeedAdAsync(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener);

    void loadFullScreenVideoAd(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener);

    void loadInteractionExpressAdAsync(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener);

    void loadRewardVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener);

    void loadSplashAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeout);

    /**
     * Takes both a reward listener and a full-screen listener in one call.
     */
    void loadUnionVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener);

    void preLoadWfVideoAd(long delay, List<Long> slotIds, boolean isAuto);

    void preloadBannerWf(UnionAdSlot slot);

    void preloadDrawAdWf(UnionAdSlot slot);

    void preloadFeedWf(UnionAdSlot slot);

    void preloadInteractionAdWf(UnionAdSlot slot);

    void preloadSplashAdWf(UnionAdSlot slot, long timeout);

    void reportEventBySDK(String event, HashMap<String, String> params);
}
