/*
 * Turns cached ads or adapters that left a cache, either because they became invalid or because a
 * slot went over its maximum, into JSON records, and sends them through WaStatsHelper as one
 * cache-monitor event per call. The report methods build one record per ad with buildReportJson or
 * buildAdapterReportJson, skip null records, and hand the array to sendCacheReport.
 * sendCacheReport takes the publisher, app key and session id from the first record. The two
 * methods for CachedAd lists are gated by a config switch; the two for adapter lists are not, and
 * always use cache type 1.
 */
package com.elravo.sdk.business.cache;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.fetchad.ssp.SspAdWrapper;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.sdk.stats.wa.WaStatsHelper;

public class CacheReporter {

    private static boolean isRerankStatEnabled() {
        // The config default is 1, so rerank stats are on unless the key is set to another value.
        return AdContextProvider.getAdContext().getSdkConfig().getIntConfig("rerank_cache_stat_enable", 1) == 1;
    }

    public static boolean isCacheInfoReportEnabled() {
        // Defaults to 0, so this report is off unless the key is set to 1.
        return AdContextProvider.getAdContext().getSdkConfig().getIntConfig("exload_cache_info_report_enable", 0) == 1;
    }

    public static <T> void reportExpiredAds(int type, Map<List<CachedAd<T>>, Integer> expireMap) {
        if (!isRerankStatEnabled()) {
            return;
        }
        if (CollectionUtil.isMapEmpty(expireMap)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<List<CachedAd<T>>, Integer> entry : expireMap.entrySet()) {
            List<CachedAd<T>> originAds = entry.getKey();
            // Slots that lost no ads contribute an empty list and are skipped.
            if (CollectionUtil.isEmpty(originAds)) {
                continue;
            }
            // Every record of a slot carries the number of ads still left in that slot as
            // cache_count.
            int remainCount = entry.getValue();
            for (CachedAd<T> expiredAd : originAds) {
                JSONObject json = buildReportJson(expiredAd, remainCount);
                if (json != null) {
                    jsonArray.put(json);
                }
            }
        }
        // Expiry reports pass -1 as cacheCount because each record already carries its own slot's
        // remaining count.
        sendCacheReport("expired", type, jsonArray, -1);
    }

    public static <T> void reportOversizeAds(int type, List<CachedAd<T>> originAds, int maxNum) {
        if (!isRerankStatEnabled()) {
            return;
        }
        if (CollectionUtil.isEmpty(originAds)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (CachedAd<T> expiredAd : originAds) {
            // In oversize reports, cache_count holds the slot maximum rather than a remaining
            // count, e.g. 25 for every ad trimmed from a slot capped at 25.
            JSONObject json = buildReportJson(expiredAd, maxNum);
            if (json != null) {
                jsonArray.put(json);
            }
        }
        sendCacheReport("oversize", type, jsonArray, maxNum);
    }

    public static void reportExpiredAdapters(Map<List<BaseAdnAdapter>, Integer> expireMap) {
        if (CollectionUtil.isMapEmpty(expireMap)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<List<BaseAdnAdapter>, Integer> entry : expireMap.entrySet()) {
            List<BaseAdnAdapter> originAdapters = entry.getKey();
            if (CollectionUtil.isEmpty(originAdapters)) {
                continue;
            }
            int remainCount = entry.getValue();
            for (BaseAdnAdapter expiredAdapter : originAdapters) {
                JSONObject json = buildAdapterReportJson(expiredAdapter, remainCount);
                if (json != null) {
                    jsonArray.put(json);
                }
            }
        }
        // Adapter expiry reports always use cache type 1, whichever cache they come from.
        sendCacheReport("expired", 1, jsonArray, -1);
    }

    public static void reportOversizeAdapters(List<BaseAdnAdapter> originAdapters, int maxNum) {
        if (CollectionUtil.isEmpty(originAdapters)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (BaseAdnAdapter expiredAdapter : originAdapters) {
            JSONObject json = buildAdapterReportJson(expiredAdapter, maxNum);
            if (json != null) {
                jsonArray.put(json);
            }
        }
        sendCacheReport("oversize", 1, jsonArray, maxNum);
    }

    public static void sendCacheReport(String reason, int cacheType, JSONArray data, int cacheCount) {
        // An empty array sends nothing, which also covers the case where every record failed to
        // build.
        if (data.length() > 0) {
            try {
                // The event carries the first record's slot, app key and session id; session_id is
                // passed in the version argument.
                JSONObject obj = (JSONObject) data.get(0);
                String pub = "";
                String version = "";
                String appKey = "";
                if (obj != null) {
                    pub = obj.optString("pub");
                    appKey = obj.optString("app_key");
                    version = obj.optString("session_id");
                }
                WaStatsHelper.reportExCacheMonitor(reason, cacheType, pub, appKey, version, data, cacheCount);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private static <T> JSONObject buildReportJson(CachedAd<T> ad, int cacheCount) {
        // A null ad yields null, which every caller skips.
        if (ad == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("adn_id", ad.getAdnId());
            json.put("pid", ad.getPid());
            json.put("ad_id", ad.getAdId());
            json.put("price", ad.getPrice());
            json.put("priority", ad.getEcpm());
            json.put("cache_from", ad.getRankType());
            json.put("iur_type", ad.getSubtype());
            json.put("session_id", ad.getSessionId());
            // Timing fields are written only when the ad has a positive valid duration; left_time
            // subtracts the time elapsed since load from the expire time, e.g. an expire time of
            // 60000 with a load 10000 ms ago gives 50000, and it goes negative once the elapsed
            // time exceeds the expire time.
            long validTime = ad.getValidDuration();
            if (validTime > 0L) {
                long loadTime = ad.getLoadTime();
                long leftTime = ad.getExpireTime() - (System.currentTimeMillis() - loadTime);
                json.put("left_time", leftTime);
                json.put("valid_time", validTime);
                json.put("receive_time", loadTime);
            }

            json.put("pub", ad.getSlotKey());
            json.put("app_key", ad.getAppKey());
            json.put("cache_count", cacheCount);
            return json;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static JSONObject buildAdapterReportJson(BaseAdnAdapter adapter, int cacheCount) {
        if (adapter == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("adn_id", adapter.getAdnInfo().getAdnId());
            json.put("pid", adapter.getAdnInfo().getPlacementId());
            json.put("ad_id", adapter.getAdObject().getAdId());
            json.put("price", adapter.getPrice());
            // Priority comes from wrapping the adapter in SspAdWrapper, not from a stored eCPM as
            // in buildReportJson.
            json.put("priority", new SspAdWrapper(adapter).getPriority());
            json.put("iur_type", adapter.getAdObject().getIurType());
            json.put("session_id", adapter.getEngine().getSessionId());
            // Unlike buildReportJson, the timing fields are always written; left_time is the
            // expire duration minus the time elapsed since getCacheExpireTime, by the same
            // formula.
            long leftTime = AdCacheHelper.getExpireDuration(adapter.getAdObject());
            long loadTime = adapter.getAdObject().getCacheExpireTime();
            leftTime = leftTime - (System.currentTimeMillis() - loadTime);
            long validTime = AdCacheHelper.getValidTime(adapter.getAdObject());
            json.put("left_time", leftTime);
            json.put("valid_time", validTime);
            json.put("receive_time", loadTime);

            json.put("pub", adapter.getAdnInfo().getSlotKey());
            json.put("app_key", adapter.getEngine().getAppKey());
            json.put("cache_count", cacheCount);
            return json;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }
}
