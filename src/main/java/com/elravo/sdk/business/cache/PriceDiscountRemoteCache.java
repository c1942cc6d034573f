/*
 * Keeps price-discount configs per slot key, taken directly from data.price_discount rather than
 * from interaction_configs. update rebuilds and replaces the slot's list on every call. getValue
 * is the only lookup and delegates to RemoteConfigMatcher.matchValue.
 */
package com.elravo.sdk.business.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceDiscountRemoteCache {

    private static final String TAG = "AdRemotePriceDiscountService";

    private final Map<String, List<JSONObject>> priceDiscountConfigs = new ConcurrentHashMap<>();

    public void update(String aid, JSONObject data) {
        // Always replaced with a new list, so a null response leaves an empty list for the slot.
        List<JSONObject> configs = new ArrayList<>();
        if (data != null) {
            JSONArray priceDiscount = data.optJSONArray("price_discount");
            if (priceDiscount != null && priceDiscount.length() > 0){
                for (int i = 0; i < priceDiscount.length(); i++) {
                    JSONObject config = priceDiscount.optJSONObject(i);
                    // Non-object elements in price_discount are ignored.
                    if (config != null) {
                        configs.add(config);
                    }
                }
            }
        }
        putConfigs(aid, configs);
    }

    private void putConfigs(String aid, List<JSONObject> configs) {
        if (configs != null) {
            priceDiscountConfigs.put(aid, configs);
        }
    }

    public String getValue(String aid, Map<String, String> conditions) {
        List<JSONObject> configs = priceDiscountConfigs.get(aid);
        return RemoteConfigMatcher.matchValue(configs, conditions);
    }
}
