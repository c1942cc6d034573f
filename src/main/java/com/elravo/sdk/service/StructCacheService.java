/*
 * Attaches parsed advertiser struct content to ads and keeps it in a size-bounded memory cache.
 * submitAds first fills each ad from the cache and reports the hits through onSuccess. It then
 * posts a dynamic parse whose valid results are attached, cached and saved to disk before
 * onFinished. asyncLoadStructs separately waits, up to a configured timeout, for adapters to
 * report their structs. The cache maximum is the configured size times a multiple that follows
 * memory status, so config updates and status changes both resize it, and start seeds the cache
 * from disk on a background thread.
 */
package com.elravo.sdk.service;

import android.os.SystemClock;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.struct.AdStructManager;
import com.elravo.sdk.business.struct.AdStructStorage;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.util.AdnUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ad struct service
 * 1. attaches struct content to ads statically from the memory cache, then dynamically after parsing
 * 2. waits for adapters to load their structs, with a timeout
 * 3. resizes the memory cache on config updates and memory status changes
 *
 */
public class StructCacheService implements MemoryStatusMonitor.MemoryStatusListener {

    private static final String TAG = "dai-struct-service";
    /**
     * Keyed by asset id, or by the built ad key when the asset id is empty; holds structs loaded
     * from disk and valid dynamically parsed ones.
     */
    private final StructMemCache<String, AdvertiserInfo> memCache;

    private static final float moderateMultiple = 0.6f;
    private static final float lowMultiple = 0.2f;
    private static final float criticalMultiple = 0;
    /**
     * Per-status multiples read from the "ad_struct_cache_size_multiple" config; the constants
     * above are their fallbacks.
     */
    private float moderateMultipleValue = moderateMultiple;
    private float lowMultipleValue = lowMultiple;
    private float criticalMultipleValue = criticalMultiple;
    private static final float normalMultiple = 1.0f;
    private static final int defaultMaxSize = 100;
    private static final String defaultMultipleConfig = "0.6,0.2,0";
    /**
     * Static, so it is shared rather than per instance, and filled lazily by isInWhiteList; while
     * it stays empty the config is read again on every check.
     */
    private static String adnWhiteList = "";

    /**
     * Last memory status delivered; it is 0 until the first change, so any first status other than
     * 0 triggers a resize.
     */
    private int memoryStatus = 0;
    /**
     * Scales the configured cache size in getMaxSize; it starts at 1.0 and only
     * onMemoryStatusChanged changes it.
     */
    private float currentMultiple = normalMultiple;


    private StructCacheService() {
        // The per-status multiples are loaded before the memory listener can be registered, since
        // onMemoryStatusChanged reads them; the first maxSize still uses the normal multiple of
        // 1.0.
        loadCacheMultiples();
        int maxSize = getMaxSize();
        memCache = new StructMemCache<>(8, getMaxSize());
        boolean ds = isDynamicCalcEnabled();
        if (ds) {
            // The cache reacts to memory status only when dynamic sizing is on; otherwise it keeps
            // the full configured size.
            MemoryStatusMonitor.getInstance().addListener(this);
        }
        RunLog.d(TAG, "init, max memory cache size: " + maxSize + " ,dynamic cult cache size: " + ds);


        // The size key resizes the cache at once using the current multiple. The enable key adds
        // or removes this memory listener on a worker thread, re-reading the flag from config
        // instead of using the passed value.
        AdContextProvider.getAdContext().getServerConfig().registerKeyObserver(new ConfigStore.KeyObserver("ad_struct_mem_cache_size",
                "ad_struct_cache_size_dyn_calc_enable") {
            @Override
            public void onChanged(String key, Object value) {
                if ("ad_struct_mem_cache_size".equals(key)) {
                    int maxSize = getMaxSize();
                    memCache.updateMaxSize(maxSize);
                    RunLog.d(TAG, "config update, max memory cache size: " + maxSize + " ,new cache size: " + memCache.size());
                } else if ("ad_struct_cache_size_dyn_calc_enable".equals(key)) {
                    ThreadUtil.runOnThread(1, new Runnable() {
                        @Override
                        public void run() {
                            boolean dynamicEnable = isDynamicCalcEnabled();
                            if (dynamicEnable) {
                                MemoryStatusMonitor.getInstance().addListener(StructCacheService.this);
                            } else {
                                MemoryStatusMonitor.getInstance().removeListener(StructCacheService.this);
                            }
                            RunLog.d(TAG, "config update, dynamic cult cache size: " + dynamicEnable);
                        }
                    }, false);
                }
            }
        });
    }

    private boolean isDynamicCalcEnabled() {
        // Only the exact value 1 enables dynamic sizing; a missing key defaults to 0.
        int dynamicCalc = AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("ad_struct_cache_size_dyn_calc_enable", 0);
        return dynamicCalc == 1;
    }

    private int getMaxSize() {
        int configSize = AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("ad_struct_mem_cache_size", defaultMaxSize);
        // A negative config falls back to 100, then the multiple scales it and the cast truncates:
        // 100 at 0.6 gives 60, 7 at 0.2 gives 1.4 and so 1, and the critical multiple of 0 gives a
        // maximum of 0.
        return (int) ((configSize >= 0 ? configSize : defaultMaxSize) * currentMultiple);
    }

    static class InstanceHolder {
        /**
         * Holder idiom: the JVM builds the single instance on the first getInstance call, and
         * class initialization runs once even across threads.
         */
        static StructCacheService instance = new StructCacheService();
    }

    public static StructCacheService getInstance() {
        return InstanceHolder.instance;
    }

    public void start() {
        // Disk loading runs on a background executor, so start returns immediately.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                loadDiskStructs();
            }
        });
    }

    private void loadDiskStructs() {
        AdStructStorage.getInstance().loadAll(new AdStructStorage.LoadListener() {
            @Override
            public void onLoaded(Map<String, AdvertiserInfo> map) {
                // A null map leaves the cache untouched, and the completion log then reports size
                // 0.
                if (map != null) {
                    memCache.putAll(map);
                    RunLog.d(TAG, "get local data, local data size: " + map.size()  + "  , cache size: " + memCache.size());
                }
                RunLog.i(TAG, "load disk structs complete size = " + (map != null ? map.size() : 0));
            }
        });
    }

    /**
     * When parsing is disabled or no ad survives filtering, only onFinished(null) is called.
     * Otherwise onSuccess receives the cache hits synchronously, and onFinished later receives the
     * whole filtered list after the dynamic parse. callback is dereferenced without a null check
     * on all these paths.
     */
    public void submitAds(final AdRequest adRequest, List<AdnProduct> adProducts, final SubmitCallback callback) {
        if (!AdStructManager.getInstance().isParseAdStructContentEnable(adRequest)) {
            RunLog.i(TAG, "submit ads, but isParseAdStructContentEnable is false, do nothing");
            callback.onFinished(null);
            return;
        }
        final List<AdnProduct> filtered = filterAds(adProducts);
        if (CollectionUtil.isEmpty(filtered)) {
            callback.onFinished(null);
            return;
        }
        // The static attach runs before the dynamic parse is posted, so cached content is on the
        // ads immediately, and a successful parse later overwrites it.
        attachStructsToAds(filtered, callback);
        ThreadUtil.postToThread(3, new Runnable() {
            @Override
            public void run() {
                submitAdsDynamically(adRequest, filtered, callback);
            }
        });
    }

    private List<AdnProduct> filterAds(List<AdnProduct> list) {
        List<AdnProduct> filtered = new ArrayList<>();
        for (AdnProduct p : list) {
            // Null entries are skipped, and so are ads whose adn id appears in the list read by
            // isInWhiteList, so listed networks get no struct content here.
            if (p == null || isInWhiteList(p)) {
                continue;
            }
            filtered.add(p);
        }
        return filtered;
    }

    private List<BaseAdnAdapter> filterAdapters(List<BaseAdnAdapter> list) {
        List<BaseAdnAdapter> filtered = new ArrayList<>();
        for (BaseAdnAdapter j : list) {
            // Same rule as filterAds, applied to each adapter's ad object.
            if (j == null || isInWhiteList(j.getAdObject())) {
                continue;
            }
            filtered.add(j);
        }
        return filtered;
    }

    private void attachStructsToAds(List<AdnProduct> list, SubmitCallback callback) {
        List<AdnProduct> suc = new ArrayList<>();
        for (AdnProduct ap : list) {
            String cacheKey = getCacheKey(ap);
            AdvertiserInfo advertiserInfo = getCachedStruct(cacheKey);
            // 1110: struct content, 1111: struct source (1 = memory cache)
            ap.put(1110, advertiserInfo);
            if (advertiserInfo != null) {
                ap.put(1111, 1);
                suc.add(ap);
            }
            RunLog.i(TAG, ap.getAdnInfo().getSlotKey() + " " + ap.getAdnInfo().getPlacementId() + " " + cacheKey + " static submit ad " + (advertiserInfo != null ?
                    "success" : "fail"));
        }
        if (callback != null) {
            // Only hits are passed; an empty list is still delivered when nothing was cached.
            callback.onSuccess(suc);
        }
    }


    private void submitAdsDynamically(final AdRequest adRequest, final List<AdnProduct> adProducts, final SubmitCallback callback) {
        RunLog.i(TAG, adRequest.getSlotKey() + " start dynamic submit ads");
        final long startTime = SystemClock.uptimeMillis();
        AdStructManager.getInstance().parseStructs(adRequest, adProducts, new StructLoadCallback() {
            @Override
            public void onStructsLoaded(List<AdvertiserInfo> structs) {
                if (CollectionUtil.isEmpty(structs)) {
                    RunLog.i(TAG, adRequest.getSlotKey() + " dynamic submit ads fail");
                } else {
                    RunLog.i(TAG, adRequest.getSlotKey() + " dynamic submit ads complete took time = " + (SystemClock.uptimeMillis() - startTime));
                    // structs is matched to adProducts by position; getStructAt yields null past
                    // its end, so a shorter result list leaves the trailing ads unchanged.
                    for (int i = 0; i < adProducts.size(); i++) {
                        AdnProduct ap = adProducts.get(i);
                        AdvertiserInfo info = getStructAt(structs, i);
                        String cacheKey = "";
                        // Only valid structs are attached and cached; otherwise cacheKey stays
                        // empty, which is what the log shows.
                        if (info != null && info.isValid()) {
                            // 2 = parsed dynamically
                            ap.put(1110, info);
                            ap.put(1111, 2);
                            cacheKey = getCacheKey(ap);
                            boolean c = memCache.containsKey(cacheKey);
                            memCache.putEntry(cacheKey, info);
                            RunLog.d(TAG, "dynamic, put data, contains: " + c + "  , cache size: " + memCache.size());
                        }
                        RunLog.i(TAG, ap.getAdnInfo().getSlotKey() + " " + ap.getAdnInfo().getPlacementId() + " " + cacheKey + " dynamic submit ad " + (info != null ? "success" : "fail"));
                    }
                    // The whole result list is persisted, including entries skipped above as
                    // invalid.
                    AdStructStorage.getInstance().saveAll(structs);
                }
                // Called whether or not parsing produced structs, so every submit that reaches the
                // dynamic step ends with onFinished.
                callback.onFinished(adProducts);
            }
        });
    }


    private String getCacheKey(AdnProduct ap) {
        String assetId = ap.getAssetId();
        // The asset id wins; the built ad key is used only when the asset id is empty.
        if (StringUtil.isNotEmpty(assetId)) {
            return assetId;
        } else {
            return AdnUtils.buildAdKey(ap);
        }
    }

    private AdvertiserInfo getCachedStruct(String cacheKey) {
        // An empty key returns null without touching the cache, so such ads always miss.
        if (StringUtil.isEmpty(cacheKey)) {
            return null;
        }
        return memCache.get(cacheKey);
    }

    private AdvertiserInfo getStructAt(List<AdvertiserInfo> list, int index) {
        // Tolerates a result list shorter than the input list.
        return index >= list.size() ? null : list.get(index);
    }


    /**
     * Calls back at once if no adapter survives filtering, or if every adapter already has a
     * struct or is flushed. Otherwise it waits for every adapter's pending callback or for the
     * timeout, whichever comes first.
     */
    public void asyncLoadStructs(final AdRequest request, final List<BaseAdnAdapter> list, final LoadCallback callback) {
        final List<BaseAdnAdapter> ads = filterAdapters(list);
        if (CollectionUtil.isEmpty(ads)) {
            callback.onLoadFinished();
            return;
        }
        RunLog.i(TAG, request.getSlotKey() + " asyncLoadStruct start size = " + ads.size());
        // Either condition alone ends the wait: every ad object carries an adn extra, or every
        // adapter reports flushed.
        if (allHaveStructs(ads) || allAdaptersLoaded(ads)) {
            RunLog.i(TAG, request.getSlotKey() + " async load structs all structs ready");
            callback.onLoadFinished();
            return;
        }
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                RunLog.i(TAG, request.getSlotKey() + " async load structs on timeout");
                for (BaseAdnAdapter a : ads) {
                    // Clearing the pending callbacks after the timeout keeps late adapter loads
                    // from advancing the counter.
                    a.clearPendingCallback();
                }
                callback.onLoadFinished();
            }
        };
        // The wait time comes from config in seconds, default 3, and is converted to milliseconds.
        // The timeout is posted before any pending callback is set, so it is already in place when
        // one fires.
        ThreadUtil.postDelayed(1, timeoutRunnable, request.getAdContext().getServerConfig().getIntWithDefault("fb_bid_info_slot_wait_time", 3) * 1000L);
        final int totalSize = ads.size();
        final AtomicInteger loadedSize = new AtomicInteger(0);
        for (final BaseAdnAdapter a : ads) {
            a.setPendingCallback(new LoadCallback() {
                @Override
                public void onLoadFinished() {
                    // Counts adapter completions: with three adapters, the third call reaches 3,
                    // cancels the timeout and finishes.
                    if (loadedSize.incrementAndGet() >= totalSize) {
                        RunLog.i(TAG, request.getSlotKey() + "async load structs on load call back totalSize = " + totalSize);
                        ThreadUtil.removeRunnable(timeoutRunnable);
                        callback.onLoadFinished();
                    }
                }
            });
        }
    }

    private boolean allHaveStructs(List<BaseAdnAdapter> ads) {
        for (BaseAdnAdapter a : ads) {
            // getAdnExtra returns the ad's AdvertiserInfo; null means that ad has no struct yet.
            if (a.getAdObject().getAdnExtra() == null) {
                return false;
            }
        }
        return true;
    }

    private boolean allAdaptersLoaded(List<BaseAdnAdapter> ads) {
        for (BaseAdnAdapter a : ads) {
            if (!a.isFlushed()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isInWhiteList(AdnProduct product) {
        if (StringUtil.isEmpty(adnWhiteList)) {
            // A comma-separated list of adn ids, read once into the static field and reused
            // afterwards.
            adnWhiteList = AdContextProvider.getAdContext().getServerConfig().getString("struct_white_adn_list", "1,14,15,16");
        }
        if (StringUtil.isNotEmpty(adnWhiteList)) {
            // Matching is by exact string against the adn id string, so "1" does not match "14".
            return Arrays.asList(StringUtil.split(adnWhiteList, ",")).contains(product.getAdnInfo().getAdnIdString());
        }
        return false;
    }

    /**
     * Returns null when parsing is disabled or nothing was appended. Otherwise it returns a single
     * entry whose value joins one adnId_price_contentType_source_sourceKind record per adapter
     * with '&'.
     */
    public Map<String, String> recordAdContentSource(AdRequest adRequest, List<BaseAdnAdapter> adAdapters) {
        if (!AdStructManager.getInstance().isParseAdStructContentEnable(adRequest)) {
            RunLog.i(TAG, "recordAdContentSourceBeforeFilter, but isParseAdStructContentEnable is false, do nothing");
            return null;
        }
        Iterator<BaseAdnAdapter> iterator = adAdapters.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            BaseAdnAdapter adAdapter = iterator.next();
            // -1 marks an ad with no recorded source; the same value is copied to key 1112 on the
            // ad object.
            int source = adAdapter.getAdObject().get(1111, -1);
            adAdapter.getAdObject().put(1112, source);
            int adnSourceKind = adAdapter.getAdObject().getAdnSourceKind();
            AdvertiserInfo info = adAdapter.getAdObject().getAdnExtra();
            // An empty content type leaves two adjacent underscores in the record, as in 3_p__1_0.
            String cType = info != null ? info.contentType : "";
            sb.append(adAdapter.getAdnInfo().getAdnId()).append("_").append(adAdapter.getPrice()).append("_").append(cType).append("_").
                    append(source).append("_").append(adnSourceKind).append("&");
        }
        try {
            String result = sb.toString().trim();
            if (StringUtil.isNotEmpty(result)) {
                Map<String, String> res = new HashMap<>(4);
                // Drops the trailing '&' left by the last record; a non-empty string means at
                // least one record was appended.
                res.put("bid_info_adv_info", result.substring(0, result.length() - 1));
                return res;
            }
        } catch (Throwable th) {
            RunLog.e(TAG, "recordAdContentSourceBeforeFilter error", th);
        }
        return null;
    }


    @Override
    public void onMemoryStatusChanged(int status) {
        // A repeated status is ignored, so the cache is not resized again when nothing changed.
        if (this.memoryStatus == status) {
            return;
        }
        this.memoryStatus = status;
        float multiple = normalMultiple;
        // Status 2, 3 and 4 select the moderate, low and critical multiples, and any other status
        // restores 1.0. With a config size of 100 and the default multiples, status 3 gives a
        // maximum of 20 and status 4 gives 0.
        switch (status) {
            case 2:
                multiple = moderateMultipleValue;
                break;
            case 3:
                multiple = lowMultipleValue;
                break;
            case 4:
                multiple = criticalMultipleValue;
                break;
        }
        currentMultiple = multiple;
        int maxSize = getMaxSize();
        memCache.updateMaxSize(maxSize);
        RunLog.d(TAG, "onMemoryStatusUpdate, newStatus: " + status + " ,multiple: " + multiple + " , max cache size: " + maxSize);

    }

    private void loadCacheMultiples() {
        // Expects three comma-separated floats, for the moderate, low and critical statuses in
        // that order.
        String multipleConfig = AdContextProvider.getAdContext().getServerConfig().getString("ad_struct_cache_size_multiple", defaultMultipleConfig);
        try {
            String[] items = StringUtil.split(multipleConfig, ",");
            // An unparsable item gets the built-in value passed as its fallback. Fewer than three
            // items makes the indexing throw, and the catch resets all three, so "0.5,0.1" keeps
            // none of its values.
            moderateMultipleValue = NumberUtils.parseFloat(items[0], moderateMultiple);
            lowMultipleValue = NumberUtils.parseFloat(items[1], lowMultiple);
            criticalMultipleValue = NumberUtils.parseFloat(items[2], criticalMultiple);
            RunLog.d(TAG, "updateCacheMaxSizeMultiple, " +
                    "mMemoryModerateMultiple: " + moderateMultipleValue +
                    ", mMemoryLowMultiple: " + lowMultipleValue +
                    ", mMemoryCriticalMultiple: " + criticalMultipleValue);
        } catch (Throwable th) {
            RunLog.e(TAG, "updateCacheMaxSizeMultiple error", th);
            moderateMultipleValue = moderateMultiple;
            lowMultipleValue = lowMultiple;
            criticalMultipleValue = criticalMultiple;
        }
    }

    /**
     * onSuccess reports cache hits synchronously; onFinished ends a submit, with null when nothing
     * was submitted.
     */
    public interface SubmitCallback {
        void onSuccess(List<AdnProduct> list);

        void onFinished(List<AdnProduct> list);
    }

    /**
     * Signals that the wait is over, either because structs are ready or because the timeout
     * fired.
     */
    public interface LoadCallback {
        void onLoadFinished();
    }

    /**
     * The caller matches the results to the submitted ads by position.
     */
    public interface StructLoadCallback {
        void onStructsLoaded(List<AdvertiserInfo> list);
    }
}
