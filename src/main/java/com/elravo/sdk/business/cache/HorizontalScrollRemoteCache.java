/*
 * Keeps the latest horizontal-scrolling interaction configs per slot key in memory and answers
 * lookups against them. update copies each object from
 * data.interaction_configs.horizontal_scrolling into a new list and replaces the slot's entry. The
 * lookup methods pass that list to RemoteConfigMatcher, so matching rules live there and not here.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.service.AdMatchParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorizontalScrollRemoteCache {

    private static final String TAG = "AdRemoteScrollService";

    /**
     * Slot key to the full list of scroll configs from the last response for that slot.
     */
    private final Map<String, List<JSONObject>> scrollConfigs = new ConcurrentHashMap<>();

    public void update(String aid, JSONObject data) {
        // A fresh empty list is stored even when data is null, so a failed fetch wipes earlier
        // scroll configs for this slot.
        List<JSONObject> configs = new ArrayList<>();
        if (data != null) {
            JSONObject interactionConfigs = data.optJSONObject("interaction_configs");
            if (interactionConfigs != null) {
                JSONArray horizontalScrolling = interactionConfigs.optJSONArray("horizontal_scrolling");
                if (horizontalScrolling != null && horizontalScrolling.length() > 0){
                    for (int i = 0; i < horizontalScrolling.length(); i++) {
                        JSONObject config = horizontalScrolling.optJSONObject(i);
                        // Null entries, meaning array elements that are not objects, are dropped,
                        // while order among the kept objects is preserved.
                        if (config != null) {
                            configs.add(config);
                        }
                    }
                }
            }
        }
        putConfigs(aid, configs);
    }

    private void putConfigs(String aid, List<JSONObject> configs) {
        if (configs != null) {
            scrollConfigs.put(aid, configs);
        }
    }

    public String getValue(String aid, Map<String, String> conditions) {
        List<JSONObject> configs = scrollConfigs.get(aid);
        return RemoteConfigMatcher.matchValue(configs, conditions);
    }

    public String getValueWithAdInfo(String aid, Map<String, String> conditions, AdMatchParams configParams) {
        List<JSONObject> configs = scrollConfigs.get(aid);
        return RemoteConfigMatcher.matchValueWithAdInfo(configs, conditions, configParams);
    }

    /**
     * Returns the matcher's CacheEntry. Callers in HorizontalScrollUpdater read its config field,
     * expecting "value", "condition" and "id" keys.
     */
    public CacheEntry getMatchedConfig(String aid, Map<String, String> conditions, AdMatchParams configParams) {
        List<JSONObject> configs = scrollConfigs.get(aid);
        return RemoteConfigMatcher.matchConfig(configs, conditions, configParams);
    }

}
