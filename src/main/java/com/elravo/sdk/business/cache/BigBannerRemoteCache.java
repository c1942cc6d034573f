/*
 * Keeps the latest big-banner interaction configs per slot key in memory and answers lookups
 * against them. update pulls each object from data.interaction_configs.big_banner into a fresh
 * list and replaces the slot's whole entry. The three lookup methods read that list and hand it,
 * unchanged, to RemoteConfigMatcher, which does all the matching.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.service.AdMatchParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BigBannerRemoteCache {

    private static final String TAG = "AdRemoteExTaService";

    /**
     * Keyed by slot key; each value is replaced as a whole on update and is never edited in place.
     */
    private final Map<String, List<JSONObject>> bigBannerConfigs = new ConcurrentHashMap<>();

    public void update(String aid, JSONObject data) {
        // A new list is built on every call, so a null response or a missing array stores an empty
        // list for the slot rather than keeping the previous configs.
        List<JSONObject> configs = new ArrayList<>();
        if (data != null) {
            JSONObject interactionConfigs = data.optJSONObject("interaction_configs");
            if (interactionConfigs != null) {
                JSONArray bigBannerConfigs = interactionConfigs.optJSONArray("big_banner");
                if (bigBannerConfigs != null && bigBannerConfigs.length() > 0){
                    for (int i = 0; i < bigBannerConfigs.length(); i++) {
                        JSONObject config = bigBannerConfigs.optJSONObject(i);
                        // Non-object array elements yield null from optJSONObject and are skipped,
                        // so [{...}, 5, {...}] stores two configs.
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
            bigBannerConfigs.put(aid, configs);
        }
    }

    /**
     * A slot that was never updated gives a null list to the matcher.
     */
    public String getValue(String aid, Map<String, String> conditions) {
        List<JSONObject> configs = bigBannerConfigs.get(aid);
        return RemoteConfigMatcher.matchValue(configs, conditions);
    }

    public String getValueWithAdInfo(String aid, Map<String, String> conditions, AdMatchParams configParams) {
        List<JSONObject> configs = bigBannerConfigs.get(aid);
        return RemoteConfigMatcher.matchValueWithAdInfo(configs, conditions, configParams);
    }

    public CacheEntry getMatchedConfig(String aid, Map<String, String> conditions, AdMatchParams configParams) {
        List<JSONObject> configs = bigBannerConfigs.get(aid);
        return RemoteConfigMatcher.matchConfig(configs, conditions, configParams);
    }

}
