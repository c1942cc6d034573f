/*
 * Turns an ad's fields into a string map and walks a list of config entries, returning the first
 * entry whose condition agrees with that map, along with its value. matchConfig does the walk,
 * matches checks one entry key by key, and matchesValue checks one key against an array or a comma
 * list. readValue picks the result: one field of an object value, chosen by the map's returnKey,
 * or else the whole value as text. The two static keys travel in the same map as the ad's fields,
 * so an entry can test them too.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.service.AdMatchParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Matches an ad against the entries of a remote (real-time) config list. An entry is
 * {"id":..., "condition":{key: value | [values] | "v1,v2"}, "value": {returnKey: value} | value}; it matches when
 * each of its condition keys that the ad's conditions carry has the ad's value. The first matching entry wins.
 */
public class RemoteConfigMatcher {

    static final String KEY_REMOTE_TAG = "remoteTag";
    static final String KEY_RETURN_KEY = "returnKey";

    private RemoteConfigMatcher() {
    }

    /**
     * The conditions of an ad for the horizontal-scroll config (remote tag 2), read for its "enable" value.
     */
    public static Map<String, String> buildConditions(AdMatchParams params) {
        Map<String, String> conditions = toConditions(params);
        conditions.put(KEY_REMOTE_TAG, "2");
        // readValue looks this key up in an object value, so {"enable":"1"} gives "1".
        conditions.put(KEY_RETURN_KEY, "enable");
        return conditions;
    }

    /**
     * slot_key is put even when it is null, and a null actual value never matches, so any entry
     * that tests slot_key then fails.
     */
    static Map<String, String> toConditions(AdMatchParams params) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("slot_key", params.slotKey);
        conditions.put("adn_id", String.valueOf(params.adnId));
        conditions.put("create_type", String.valueOf(params.createType));
        conditions.put("ad_source_type", String.valueOf(params.adSourceType));
        conditions.put("ad_style", String.valueOf(params.adStyle));
        conditions.put("ad_category", String.valueOf(params.adCategory));
        conditions.put("bid_type", String.valueOf(params.bidType));
        conditions.put("bid_mode", String.valueOf(params.bidMode));
        conditions.put("bid_level", String.valueOf(params.bidLevel));
        // Null optional fields are left out, so an entry testing them is not checked on these keys
        // and can still match.
        if (params.hcDsp != null) {
            conditions.put("hc_dsp", params.hcDsp);
        }
        if (params.adnSlotCode != null) {
            conditions.put("adn_slot_code", params.adnSlotCode);
        }
        if (params.adExtraInfo != null) {
            conditions.put("ad_extra_info", params.adExtraInfo);
        }
        return conditions;
    }

    public static String matchValue(List<JSONObject> configs, Map<String, String> conditions) {
        CacheEntry entry = matchConfig(configs, conditions, null);
        return entry != null ? entry.value : null;
    }

    public static String matchValueWithAdInfo(List<JSONObject> configs, Map<String, String> conditions, AdMatchParams params) {
        CacheEntry entry = matchConfig(configs, conditions, params);
        return entry != null ? entry.value : null;
    }

    public static CacheEntry matchConfig(List<JSONObject> configs, Map<String, String> conditions, AdMatchParams params) {
        if (configs == null || configs.isEmpty() || conditions == null) {
            return null;
        }
        // Ad fields go in first and the caller's conditions after, so the caller wins on a shared
        // key: params slot_key "a" with conditions slot_key "b" tests "b".
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(toConditions(params));
        }
        all.putAll(conditions);
        for (JSONObject config : configs) {
            if (matches(config.optJSONObject("condition"), all)) {
                // returnKey comes from the merged map; when neither side set it, an object value
                // is returned whole as JSON text.
                return new CacheEntry(config, readValue(config, all.get(KEY_RETURN_KEY)));
            }
        }
        return null;
    }

    private static boolean matches(JSONObject condition, Map<String, String> conditions) {
        // An entry with no condition object matches every ad, so it ends the search wherever it
        // sits in the list.
        if (condition == null) {
            return true;
        }
        Iterator<String> keys = condition.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key the ad does not carry is skipped, not failed.
            if (!conditions.containsKey(key)) {
                continue;
            }
            if (!matchesValue(condition.opt(key), conditions.get(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesValue(Object expected, String actual) {
        if (actual == null) {
            return false;
        }
        if (expected instanceof JSONArray) {
            JSONArray array = (JSONArray) expected;
            for (int i = 0; i < array.length(); i++) {
                // Array items are compared as strings, so [1, 5] matches actual "5".
                if (actual.equals(array.optString(i))) {
                    return true;
                }
            }
            return false;
        }
        // Any other value is read as a comma list: "1, 5" splits into "1" and " 5", and trimming
        // lets actual "5" match; a number 5 becomes "5".
        String text = String.valueOf(expected);
        for (String item : text.split(",")) {
            if (actual.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String readValue(JSONObject config, String returnKey) {
        Object value = config.opt("value");
        // A missing or JSON null value gives null, which matchValue's callers cannot tell apart
        // from no match.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject && returnKey != null) {
            return ((JSONObject) value).has(returnKey) ? ((JSONObject) value).optString(returnKey) : null;
        }
        return String.valueOf(value);
    }
}
