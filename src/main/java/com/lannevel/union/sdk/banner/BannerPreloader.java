/*
 * Fills two static per-slot caches with banners ahead of display. preloadBidding clones the slot
 * once per configured bidding entry and loads each clone through the "gdt" or "tt" loader into
 * biddingCache. preloadBanner clones the slot once and runs a BannerLoader over the filtered
 * waterfall list, sending results into bannerCache. Both routes store results through one
 * synchronized method that appends to the slot's list and re-sorts it with ComparatorSort;
 * failures are only logged.
 */
package com.lannevel.union.sdk.banner;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.bidding.RewardCacheUtil;
import com.lannevel.union.sdk.bidding.WfListProvider;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.waterfall.BannerLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * banner 预加载：第三方bidding的banner进 biddingCache，瀑布流的banner进 bannerCache
 */
public final class BannerPreloader {
    /**
     * Keyed by slot id. The lists are ArrayLists created in addToCache and changed there under the
     * class lock.
     */
    public static Map<Long, List<UnionBannerAd>> bannerCache = new ConcurrentHashMap<>();
    public static Map<Long, List<UnionBannerAd>> biddingCache = new ConcurrentHashMap<>();

    public static void preloadBidding(UnionAdSlot slot) {
        final long slotId = slot.getSlotId();
        List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slotId);
        if (bsoList == null || bsoList.size() == 0) {
            return;
        }
        // Runs only when at least one bidding entry exists for the slot, before any new request is
        // sent.
        RewardCacheUtil.removeUnmarkedBannerBidding(slotId);
        for (int i = 0; i < bsoList.size(); i++) {
            try {
                // Each entry gets its own clone, so one request's unit id, valid time and
                // wf_switch do not leak into another request or into the caller's slot.
                UnionAdSlot bidSlot = slot.clone();
                String source = bsoList.get(i).getId();
                bidSlot.setWf_switch("2");
                bidSlot.setValid_time(bsoList.get(i).getVt());
                bidSlot.setUnitId(bsoList.get(i).getSi());
                bidSlot.setStartFetchTime(System.currentTimeMillis());
                BLogger.d("UAD_BANNER_LOG", "发起第三方bidding banner竞价请求:source=" + source + " unitId=" + bidSlot.getUnitId());
                // If cloning throws, only this entry is skipped; the loop goes on with the next
                // one.
                loadBanner(bidSlot, source, cacheListener(biddingCache, slotId, "bidding "));
            } catch (CloneNotSupportedException e) {
                BLogger.e("UAD_BANNER_LOG", "preloadBidding error:" + e.getMessage());
            }
        }
    }

    public static void preloadBanner(UnionAdSlot slot) {
        final long slotId = slot.getSlotId();
        List<AdSetting.Data.As.Wf.So> wfSoList = WfListProvider.getFinalWfSoList(slotId);
        if (wfSoList == null || wfSoList.size() == 0) {
            return;
        }
        // handleBannerWfMap can reduce the list to nothing; in that case nothing is reported or
        // loaded.
        Vector<AdSetting.Data.As.Wf.So> wfList = WfListProvider.handleBannerWfMap(wfSoList, slotId);
        if (wfList.size() == 0) {
            return;
        }
        try {
            UnionAdSlot wfSlot = slot.clone();
            wfSlot.setStartFetchTime(System.currentTimeMillis());
            // The slot request is reported under the id of the first waterfall entry, before
            // loading starts.
            AdEventReporter.reportAdSlot(wfSlot, wfList.get(0).getId());
            new BannerLoader(wfSlot, wfList, cacheListener(bannerCache, slotId, "瀑布流")).loadNextAd("");
        } catch (CloneNotSupportedException e) {
            BLogger.e("UAD_BANNER_LOG", "preloadBanner error:" + e.getMessage());
        }
    }

    private static void loadBanner(UnionAdSlot slot, String source, UnionBannerAd.UnionBannerAdListener listener) {
        if ("gdt".equals(source)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            GdtAdHelper.loadBannerAd(slot, listener, null, "", true);
        } else {
            TtAdLoader.requestBanner(slot, listener, null, "", true);
        }
    }

    // 加载到的 banner 放进缓存（kind 是日志里的缓存名）
    private static UnionBannerAd.UnionBannerAdListener cacheListener(final Map<Long, List<UnionBannerAd>> cache,
            final long slotId, final String kind) {
        return new UnionBannerAd.UnionBannerAdListener() {
            @Override
            public void onLoad(List<UnionBannerAd> ads) {
                addToCache(cache, slotId, ads);
                // The logged size is the slot's whole cache after this batch was added, not the
                // batch size.
                BLogger.d("UAD_BANNER_LOG", "缓存" + kind + "banner广告成功 size = " + cache.get(slotId).size());
            }

            @Override
            public void onError(int code, String message) {
                BLogger.e("UAD_BANNER_LOG", "缓存" + kind + "banner广告失败 " + code + " : " + message);
            }
        };
    }

    /**
     * Static synchronized, so one class-wide lock covers both caches. Null or empty input changes
     * nothing. Every add re-sorts the whole list, so a slot holding 2 banners that receives 3 more
     * sorts all 5.
     */
    private static synchronized void addToCache(Map<Long, List<UnionBannerAd>> cache, long slotId,
            List<UnionBannerAd> ads) {
        if (ads == null || ads.size() == 0) {
            return;
        }
        List<UnionBannerAd> list = cache.get(slotId);
        if (list == null) {
            list = new ArrayList<>();
            cache.put(slotId, list);
        }
        list.addAll(ads);
        Collections.sort(list, new ComparatorSort());
    }
}
