/*
 * Collects splash ads loaded by a waterfall request into UnionAdLoader.splashWfCache, one list per
 * slot id, re-sorted with ComparatorSort after each add. Errors and timeouts are only logged, and
 * zoom-out is declared unsupported with an empty onZoomOut.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SplashCacheListener implements UnionSplashAd.UnionSplashAdListener {
    final UnionAdLoader cacheManager;
    final UnionAdSlot slot;

    SplashCacheListener(UnionAdLoader u, UnionAdSlot adSlot) {
        this.cacheManager = u;
        this.slot = adSlot;
    }

    @Override
    public void onLoad(UnionSplashAd splashAd) {
        // A slot's first ad creates a new list and later ads are appended; sorting after either
        // branch keeps the order independent of arrival.
        if (!UnionAdLoader.splashWfCache.containsKey(slot.getSlotId())) {
            List<UnionSplashAd> ad_list = new ArrayList<UnionSplashAd>();
            ad_list.add(splashAd);
            UnionAdLoader.splashWfCache.put(slot.getSlotId(), ad_list);
        } else {
            UnionAdLoader.splashWfCache.get(slot.getSlotId()).add(splashAd);
        }
        Collections.sort(UnionAdLoader.splashWfCache.get(slot.getSlotId()), new ComparatorSort());
        BLogger.d("UAD_SPLASH_LOG", "缓存开屏瀑布流广告成功 size = " + UnionAdLoader.splashWfCache.get(slot.getSlotId()).size());
    }

    @Override
    public void onError(int code, String message) {
        BLogger.e("UAD_SPLASH_LOG", "缓存开屏瀑布流广告失败 " + code + " : " + message);
    }

    @Override
    public void onZoomOut() {

    }

    @Override
    public boolean isSupportZoomOut() {
        return false;
    }

    @Override
    public void onTimeout() {
        BLogger.e("UAD_SPLASH_LOG", "缓存开屏瀑布流广告超时");
    }
}
