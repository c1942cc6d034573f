/*
 * Delivers a cached splash ad to the listener. It picks an ad for the slot with AdCacheSelector.
 * If an ad exists, a listener is set and the loader's splash timeout has not fired, it clears the
 * timeout handler and calls onLoad.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionSplashAd;

final class SplashLoadTask implements Runnable {

    final UnionAdLoader cacheManager;
    final UnionSplashAd.UnionSplashAdListener listener;
    final long slotId;

    SplashLoadTask(UnionAdLoader manager, long slotId, UnionSplashAd.UnionSplashAdListener listener) {
        this.cacheManager = manager;
        this.slotId = slotId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Any exception ends the run silently, without calling the listener.
        try {
            UnionSplashAd ad = AdCacheSelector.pickSplashAd(slotId, cacheManager.isSplashTimeout);
            if (listener != null && ad != null && !cacheManager.isSplashTimeout) {
                // Removing all callbacks and messages stops a pending timeout from firing after
                // the ad is delivered.
                cacheManager.splashTimeoutHandler.removeCallbacksAndMessages(null);
                UnionAdLoader.access$7000(cacheManager);
                BLogger.d("UAD_LOG", "开屏加载成功返回");
                listener.onLoad(ad);
            }
        } catch (Exception e) {
        }
    }
}
