/*
 * Derives the cache key for a request and a per-adn cache lifetime from server slot configuration.
 */
package com.elravo.sdk.business.cache;

import android.text.TextUtils;

import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdContextProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtil {

    /**
     * @return Unit ms, -1 if not configured
     */
    public static long getExpireMillis(String slotKey, int adnId, int bidding) {
        if (!TextUtils.isEmpty(slotKey)) {
            // Only bidding type 13 reads a lifetime; other types, empty slot keys, missing or
            // non-positive values and unparsable JSON all end at -1.
            if (bidding == 13) {
                String baiduExpire = AdContextProvider.getAdContext().getServerConfig().getSlotString(slotKey, "cache_live_expire_time", null);
                if (!TextUtils.isEmpty(baiduExpire)) {
                    try {
                        JSONObject object = new JSONObject(baiduExpire);
                        // The config is a JSON object keyed by the adn id as a string, with values
                        // in seconds, so {"7":30} with adnId 7 yields 30000 ms.
                        long liveExpireSecond = object.optLong(String.valueOf(adnId), -1L);
                        if (liveExpireSecond > 0) {
                            return liveExpireSecond * 1000;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return -1;
    }

    public static String getCacheKey(AdRequest request) {
        String slotKey = request.getSlotKey();
        // A non-empty custom pool key replaces the slot key, so several slots can share one cache
        // entry.
        if (!TextUtils.isEmpty(request.getRequestInfo().customCachePoolSlotKey)) {
            return request.getRequestInfo().customCachePoolSlotKey;
        }
        return slotKey;
    }

}
