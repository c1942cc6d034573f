/*
 * Keeps, per key, the list of filter entries from the "adn_filter" array of the real-time config.
 * It checks each adapter against them through RemoteConfigMatcher, using conditions built from the
 * adapter's ADN config and product. update writes the shared concurrent map, and isAdnFiltered and
 * filterAdnList read it from any thread.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad-fetch filter of the real-time config: per slot, the entries of "adn_filter"; an ad that matches the
 * condition of one of them is kept out of the fetched ads.
 */
public class AdnFilterRemoteCache {

    private static final String TAG = "AdRemoteAdnFilterService";

    /**
     * Keyed by the aid passed to update, while isAdnFiltered looks up with the adapter's slot key.
     */
    private final Map<String, List<JSONObject>> filterConfigs = new ConcurrentHashMap<>();

    /**
     * Replaces the whole list for the aid. Null data, or data without an "adn_filter" array,
     * stores an empty list, which wipes earlier filters for that key. Array items that are not
     * JSON objects are skipped.
     */
    public void update(String aid, JSONObject data) {
        List<JSONObject> configs = new ArrayList<>();
        if (data != null) {
            JSONArray adnFilter = data.optJSONArray("adn_filter");
            if (adnFilter != null) {
                for (int i = 0; i < adnFilter.length(); i++) {
                    JSONObject config = adnFilter.optJSONObject(i);
                    if (config != null) {
                        configs.add(config);
                    }
                }
            }
        }
        filterConfigs.put(aid, configs);
    }

    public boolean isAdnFiltered(BaseAdnAdapter adapter) {
        // An adapter with no ADN config cannot be matched, so it counts as not filtered.
        if (adapter == null || adapter.getAdnInfo() == null) {
            return false;
        }
        List<JSONObject> configs = filterConfigs.get(adapter.getAdnInfo().getSlotKey());
        // Filtered exactly when matchConfig returns a non-null match. If update never ran for this
        // slot key, configs is null here.
        return RemoteConfigMatcher.matchConfig(configs, buildConditions(adapter), null) != null;
    }

    /**
     * Returns a new list in the input's order without touching the input; a null list gives an
     * empty list.
     */
    public List<BaseAdnAdapter> filterAdnList(List<BaseAdnAdapter> list) {
        List<BaseAdnAdapter> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (BaseAdnAdapter adapter : list) {
            if (!isAdnFiltered(adapter)) {
                result.add(adapter);
            }
        }
        return result;
    }

    /**
     * Slot, ADN id and placement are always set, and the ADN id is stringified, so id 5 becomes
     * "5". The product-based keys are added only when the adapter has a product. hc_dsp and
     * adn_slot_code are left out when null rather than stored as null.
     */
    private static Map<String, String> buildConditions(BaseAdnAdapter adapter) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("slot_key", adapter.getAdnInfo().getSlotKey());
        conditions.put("adn_id", String.valueOf(adapter.getAdnInfo().getAdnId()));
        conditions.put("placement_id", adapter.getAdnInfo().getPlacementId());
        AdnProduct product = adapter.getAdObject();
        if (product != null) {
            conditions.put("create_type", String.valueOf(product.getCreateType()));
            conditions.put("bid_type", String.valueOf(product.getAdnBidType()));
            if (product.getHcDsp() != null) {
                conditions.put("hc_dsp", product.getHcDsp());
            }
            if (product.getAdnSlotCode() != null) {
                conditions.put("adn_slot_code", product.getAdnSlotCode());
            }
        }
        return conditions;
    }
}
