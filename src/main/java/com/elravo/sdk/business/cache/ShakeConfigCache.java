/*
 * Stores, for each slot key, the shake entries read from "interaction_configs" → "shaking" and
 * hands a slot's list with variables to ShakeTextBuilder to build the text. Each load replaces the
 * slot's previous list, with an empty list when the array is absent.
 */
package com.elravo.sdk.business.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeConfigCache {
    private static final String TAG = "AdRemoteShakeService";
    private final Map<String, List<JSONObject>> shakeConfigs = new ConcurrentHashMap<>();

    public void loadShakeConfig(String slotKey, JSONObject obj) {
        List<JSONObject> shakeList = new ArrayList<>();
        if (obj != null) {
            JSONObject configs = obj.optJSONObject("interaction_configs");
            if (configs != null) {
                JSONArray array = configs.optJSONArray("shaking");
                if (array != null && array.length() > 0) {
                    // Null array items are skipped.
                    for(int index = 0; index < array.length(); ++index) {
                        JSONObject shakeObj = array.optJSONObject(index);
                        if (shakeObj != null) {
                            shakeList.add(shakeObj);
                        }
                    }
                }
            }
        }

        this.saveConfigs(slotKey, shakeList);
    }

    private void saveConfigs(String slotKey, List<JSONObject> configs) {
        // The list built by loadShakeConfig is never null, so every load replaces the stored one.
        if (configs != null) {
            this.shakeConfigs.put(slotKey, configs);
        }

    }

    public String buildShakeText(String slotKey, Map<String, String> variables) {
        // A slot with no load passes null to the builder.
        List<JSONObject> configs = this.shakeConfigs.get(slotKey);
        return ShakeTextBuilder.build(configs, variables);
    }
}
