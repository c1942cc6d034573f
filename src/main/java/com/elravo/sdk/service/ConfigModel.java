/*
 * Holds the SDK's server configuration as one JSON document that is loaded from a file at
 * construction, merged with fresh server payloads in putConfigObject, and written back to the
 * file. The JSON has four parts: "global_config", a "slot_configs" array keyed by "slot_key",
 * "context_data", and scalar fields such as "api_ver", "dmp_data" and "dmp_label". Every getter
 * first asks a base-class cache and only falls back to the JSON on an empty result, and an empty
 * string always counts as "not found". Expiry checks compare per-slot timestamps in
 * SharedPreferences with an "expire" setting. Observers registered per global key are told about
 * changed values when a payload arrives.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.api.GlobalConfig;
import com.elravo.api.ICustomStatProvider;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.external.newsharedpreferences.SharedPreferencesUtils;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.business.cache.CacheEntry;
import com.elravo.sdk.business.config.server.ConfigStore.KeyObserver;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.util.FileStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModel extends BaseConfigModel {

    private static final String TAG = "NoahConfigModel";
    /**
     * Name of the file that FileStore reads and writes the serialized configJson to.
     */
    public static final String CONFIG_FILE = "noah_config";

    /**
     * Returns the live configJson reference rather than a copy, so it may be null before any
     * config is loaded or after reloadConfig.
     */
    @Override
    public JSONObject getCacheJson() {
        return configJson;
    }

    /**
     * Picks the backup URL key when isBk is true and the primary key otherwise, both read from
     * global_config; each key has the same built-in default.
     */
    @Override
    public String formatFlag(boolean isBk) {
        return isBk ? getStringValue("config_url_bk", "https://partner.mediation.example/mediations")
                : getStringValue("config_url", "https://partner.mediation.example/mediations");
    }

    /**
     * Makes an independent deep copy by serializing to text and parsing it again; if parsing
     * fails, the same instance is returned, so callers may still be editing the original.
     */
    public static JSONObject copyJson(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            RunLog.e(TAG, "copyJson ", e);
        }
        return json;
    }

    /**
     * Backing file for the persisted JSON; it is written by saveConfig, read once by loadConfig
     * and deleted on reload or when its contents do not parse.
     */
    private FileStore configStore;
    /**
     * Current merged configuration; it is null until a file loads or putConfigObject receives its
     * first payload, and every lookup treats null as "nothing configured".
     */
    private JSONObject configJson;

    /**
     * The constructor reads the stored file synchronously, so config values are available as soon
     * as construction finishes.
     */
    public ConfigModel(Context context, AdSdkBase adSdkBase) {
        super(context, adSdkBase);
        this.configStore = new FileStore(context, CONFIG_FILE);
        loadConfig();
    }

    /**
     * Serializes the whole document and overwrites the file each time, then reports the write
     * result code and the character count to the optional stat provider; a null configJson writes
     * nothing.
     */
    private synchronized void saveConfig() {
        if (configJson != null) {
            String configStr = configJson.toString();
            if (StringUtil.isNotEmpty(configStr)) {
                int result = configStore.write(configStr);
                ICustomStatProvider customStatProvider = GlobalConfig.getCustomStatProvider();
                if (customStatProvider != null) {
                    HashMap<String, String> extInfo = new HashMap<>();
                    extInfo.put("result", String.valueOf(result));
                    extInfo.put("size", String.valueOf(configStr.length()));
                    customStatProvider.stat("noah_cfg_save_result", extInfo);
                }
            }
        }
    }

    private void loadConfig() {
        int[] code = new int[1];
        // read() reports its result code through code[0]
        code[0] = -999;
        String configStr = configStore.read(code);
        boolean parseResult = false;
        if (StringUtil.isNotEmpty(configStr)) {
            try {
                configJson = new JSONObject(configStr);
                parseResult = true;
            } catch (JSONException e) {
                long size = configStore.length();
                boolean del = configStore.delete();
                RunLog.e(TAG, "readConfigData error, saveFile size: %d, configStr: %s, delete: %s", size, configStr, del);
                NHLogger.sendException(e);
            }
        }
        // The stat is sent whether the read succeeded, returned nothing, or failed to parse;
        // json_parse is true only when a non-empty string parsed.
        ICustomStatProvider customStatProvider = GlobalConfig.getCustomStatProvider();
        if (customStatProvider != null) {
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("result", String.valueOf(code[0]));
            extInfo.put("json_parse", String.valueOf(parseResult));
            extInfo.put("size", String.valueOf(configStr == null ? 0 : configStr.length()));
            customStatProvider.stat("noah_cfg_read_result", extInfo);
        }
    }

    /**
     * Records the wall-clock time of the last update for one slot under "slot_" plus the key;
     * isFeatureEnabled reads this entry back. apply() changes the in-memory preferences at once
     * and writes to disk later.
     */
    private void markSlotUpdated(String slotKey) {
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(mContext, "sp_noah_config");
        SharedPreferences.Editor eSp = sp.edit();
        eSp.putLong("slot_" + slotKey, System.currentTimeMillis());
        eSp.apply();
    }

    /**
     * Stores the global update timestamp that isReady reads; with no entry, isReady treats the
     * config as never updated.
     */
    private void markAllConfigsUpdated() {
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(mContext, "sp_noah_config");
        SharedPreferences.Editor eSp = sp.edit();
        eSp.putLong("all_configs_update_time", System.currentTimeMillis());
        eSp.apply();
    }

    /**
     * Global-only numeric lookup: a missing or empty value returns defaultValue, and defaultValue
     * is also passed as the fallback when parsing the text.
     */
    @Override
    public long getLongOrDefault(String key, long defaultValue) {
        String val = getGlobalValue(key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseLong(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getIntWithDefault(String key, int defaultValue) {
        String val = getGlobalValue(key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseInt(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public String getStringValue(String key, String defaultValue) {
        String val = getGlobalValue(key);
        if (StringUtil.isNotEmpty(val)) {
            return val;
        }
        return defaultValue;
    }

    /**
     * Slot-aware lookup through resolveValue, so the slot's sdk_configs value wins and
     * global_config is consulted only when the slot has none.
     */
    @Override
    public long getLongValue(String placementId, String key, long defaultValue) {
        String val = resolveValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseLong(val, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Three-level lookup through findSlotValue: the slot's entry for this ad network, then the
     * slot's sdk_configs, then global_config.
     */
    @Override
    public long getLongValueWithFallback(String placementId, int adnId, String key, long defaultValue) {
        String val = findSlotValue(placementId, adnId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseLong(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getIntOrDefault(String placementId, String key, int defaultValue) {
        String val = resolveValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseInt(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public float getFloatValue(String placementId, String key, float defaultValue) {
        String val = resolveValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseFloat(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getIntValueWithFallback(String placementId, int adnId, String key, int defaultValue) {
        String val = findSlotValue(placementId, adnId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseInt(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public String getStringWithDefault(String placementId, String key, String defaultValue) {
        String val = resolveValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return val;
        }
        return defaultValue;
    }

    @Override
    public String getStringValueFor(String placementId, int adnId, String key, String defaultValue) {
        String val = findSlotValue(placementId, adnId, key);
        if (StringUtil.isNotEmpty(val)) {
            return val;
        }
        return defaultValue;
    }

    /**
     * Reads a field placed directly on the slot entry, not inside sdk_configs, and does not fall
     * back to global_config.
     */
    @Override
    public long getLongValueLegacy(String placementId, String key, long defaultValue) {
        String val = getSlotConfigValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseLong(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getIntOrDefaultLegacy(String placementId, String key, int defaultValue) {
        String val = getSlotConfigValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseInt(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public double getDoubleValue(String placementId, String key, double defaultValue) {
        String val = getSlotConfigValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseDouble(val, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public String getStringWithDefaultLegacy(String placementId, String key, String defaultValue) {
        String val = getSlotConfigValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return val;
        }
        return defaultValue;
    }

    /**
     * Gives the per-network value priority and falls back to resolveValue only when the network
     * lookup returns null or an empty string.
     */
    private String findSlotValue(String placementId, int adnId, String key) {
        String val = getAdnConfigValue(placementId, key, adnId);
        if (StringUtil.isNotEmpty(val)) {
            return val;
        }
        return resolveValue(placementId, key);
    }

    /**
     * An empty string is treated like a missing key, so a slot cannot override a global value with
     * "" and instead sees the global value.
     */
    protected String resolveValue(String placementId, String key) {
        String val = getSlotSdkConfigValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return val;
        }
        val = getGlobalValue(key);
        if (StringUtil.isNotEmpty(val)) {
            return val;
        }

        return null;
    }

    /**
     * Returns the value stored under config[key] for the slot's adn_config entry whose adn_id
     * equals adnId. A missing placementId or key returns null without touching the cache.
     */
    protected String getAdnConfigValue(String placementId, String key, int adnId) {

        if (StringUtil.isEmpty(placementId) || StringUtil.isEmpty(key)) {
            return null;
        }
        String cacheValue = getCachedAdnValue(placementId, key, adnId);
        if (StringUtil.isNotEmpty(cacheValue)) {
            return cacheValue;
        }
        if (configJson == null) {
            return null;
        }
        JSONArray slotConfigs = configJson.optJSONArray("slot_configs");
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }
        JSONArray mediations = null;
        for (int i = 0; i < slotConfigs.length(); i++) {
            JSONObject slot = slotConfigs.optJSONObject(i);
            if (slot == null) {
                continue;
            }
            // Only the first slot entry whose key matches is searched; later duplicates with the
            // same slot_key are ignored.
            if (placementId.equals(slot.optString("slot_key"))) {
                mediations = slot.optJSONArray("adn_config");
                break;
            }
        }
        if (mediations == null || mediations.length() <= 0) {
            return null;
        }

        for (int i = 0; i < mediations.length(); i++) {
            JSONObject mediation = mediations.optJSONObject(i);
            if (mediation == null) {
                continue;
            }
            // optInt yields 0 when adn_id is absent, so an adnId of 0 matches entries that have no
            // id.
            int nId = mediation.optInt("adn_id");
            if (nId == adnId) {
                JSONObject config = mediation.optJSONObject("config");
                // The first matching network ends the search even when it has no config object, so
                // a later entry with the same id is never read.
                if (config == null) {
                    return null;
                } else {
                    return config.optString(key);
                }
            }
        }

        return null;
    }

    /**
     * Looks up key inside the matching slot's "sdk_configs" object after a cache miss; optString
     * returns "" for a missing key, which callers treat as not found.
     */
    protected String getSlotSdkConfigValue(String placementId, String key) {
        if (StringUtil.isEmpty(placementId) || StringUtil.isEmpty(key)) {
            return null;
        }

        String cacheValue = getCachedSlotValue(placementId, key);
        if (StringUtil.isNotEmpty(cacheValue)) {
            return cacheValue;
        }

        if (configJson == null) {
            return null;
        }
        JSONArray slotConfigs = configJson.optJSONArray("slot_configs");
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }

        for (int i = 0; i < slotConfigs.length(); i++) {
            JSONObject json = slotConfigs.optJSONObject(i);
            if (json == null) {
                continue;
            }
            if (placementId.equals(json.optString("slot_key"))) {
                JSONObject configs = json.optJSONObject("sdk_configs");
                if (configs == null) {
                    return null;
                } else {
                    return configs.optString(key);
                }
            }
        }

        return null;
    }

    /**
     * Global lookup used by all of the one-key getters and as the last fallback in resolveValue;
     * an empty key returns null.
     */
    protected String getGlobalValue(String key) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        String value = getCachedGlobalValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        if (configJson == null) {
            return null;
        }
        JSONObject gJson = configJson.optJSONObject("global_config");
        if (gJson == null) {
            return null;
        }
        return gJson.optString(key);
    }

    /**
     * Unlike getSlotSdkConfigValue, this reads the key straight from the slot entry, so passing
     * "slot_key" returns the slot's own key when the entry exists.
     */
    public String getSlotConfigValue(String placementId, String key) {
        if (StringUtil.isEmpty(placementId) || StringUtil.isEmpty(key)) {
            return null;

        }

        String cacheValue = getCachedSlotConfigValue(placementId, key);
        if (StringUtil.isNotEmpty(cacheValue)) {
            return cacheValue;
        }

        if (configJson == null) {
            return null;
        }
        JSONArray slotConfigs = configJson.optJSONArray("slot_configs");
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }

        for (int i = 0; i < slotConfigs.length(); i++) {
            JSONObject json = slotConfigs.optJSONObject(i);
            if (json == null) {
                continue;
            }
            if (placementId.equals(json.optString("slot_key"))) {
                return json.optString(key);
            }
        }

        return null;
    }

    /**
     * Reads from context_data after the cache; an empty stored value is replaced by defaultValue,
     * so "" can never be returned unless defaultValue is "".
     */
    @Override
    public String getRawValue(String key, String defaultValue) {
        String value = getCachedContextValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        if (configJson == null) {
            return defaultValue;
        }
        JSONObject contextData = configJson.optJSONObject("context_data");
        if (contextData == null) {
            return defaultValue;
        }
        String s = contextData.optString(key);
        if (StringUtil.isEmpty(s)) {
            s = defaultValue;
        }
        return s;
    }

    /**
     * The constant results here and in isExpired and isUpdating mean these checks never depend on
     * the loaded data.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Clears base-class state, drops the in-memory JSON and deletes the file; lookups return
     * defaults until putConfigObject supplies new data.
     */
    @Override
    public synchronized void reloadConfig() {
        RunLog.d(TAG, "clear all configs.");
        super.reloadConfig();
        configJson = null;
        configStore.delete();
    }

    /**
     * Merges one server payload into configJson. When nothing is stored yet, the payload object
     * itself is kept as the state. Otherwise each top-level part is merged into a copy. When
     * updated ends true, the file is rewritten and the slot's timestamp is refreshed.
     * onSlotConfigUpdated always runs at the end.
     */
    @Override
    public synchronized void putConfigObject(String placementId, JSONObject json) {
        RunLog.d(TAG, "update configs by slot " + placementId);
        JSONObject oldGlobalJson = null;
        if (configJson != null) {
            oldGlobalJson = configJson.optJSONObject("global_config");
        }
        JSONObject newGlobalJson = null;
        if (json != null) {
            newGlobalJson = json.optJSONObject("global_config");
        }
        // Observers are compared against the global values from before the merge, and they are
        // notified even if the merge below later fails.
        notifyChangedKeys(oldGlobalJson, newGlobalJson);

        boolean dataUpdated = false;
        boolean updated;
        // First payload path: when json is null, configJson stays null and saveConfig writes
        // nothing, but updated is true, so the slot timestamp is still recorded.
        if (configJson == null) {
            configJson = json;
            updated = true;
        } else {
            updated = false;
            try {
                // The merge edits this copy and assigns it to configJson only at the end when
                // updated is true.
                JSONObject newConfigJson = copyJson(configJson);

                JSONObject jAllConfig = json.optJSONObject("global_config");
                if (jAllConfig != null) {
                    newConfigJson.put("global_config", jAllConfig);
                    updated = true;
                }

                // Incoming slots replace the stored slot with the same key at its position, and
                // slots with new keys are appended. For example, with stored keys [A, B] and
                // incoming keys [B', C], the result is [A, B', C]. Entries with an empty slot_key
                // are dropped.
                JSONArray newSlotConfigs = json.optJSONArray("slot_configs");
                if (newSlotConfigs != null) {
                    JSONArray oldSlotConfigs = newConfigJson.optJSONArray("slot_configs");
                    if (oldSlotConfigs == null) {
                        newConfigJson.put("slot_configs", newSlotConfigs);
                        updated = true;
                    } else {
                        for (int i = 0; i < newSlotConfigs.length(); i++) {
                            JSONObject newSlotJson = newSlotConfigs.optJSONObject(i);
                            if (newSlotJson != null) {
                                String newSlotKey = newSlotJson.optString("slot_key");
                                if (StringUtil.isNotEmpty(newSlotKey)) {
                                    // Reset for each incoming slot so that one slot's match does
                                    // not stop the next slot from being appended.
                                    dataUpdated = false;
                                    for (int j = 0; j < oldSlotConfigs.length(); j++) {
                                        JSONObject oldSlotJson = oldSlotConfigs.optJSONObject(j);
                                        if (oldSlotJson == null) {
                                            continue;
                                        }
                                        if (newSlotKey.equals(oldSlotJson.optString("slot_key"))) {
                                            oldSlotConfigs.put(j, newSlotJson);
                                            dataUpdated = true;
                                            updated = true;
                                            break;
                                        }
                                    }
                                    // No stored slot had this key, so the incoming slot is added
                                    // at the end of the array.
                                    if (!dataUpdated) {
                                        oldSlotConfigs.put(newSlotJson);
                                        updated = true;
                                    }
                                }
                            }

                        }
                    }
                }

                JSONObject newContextJson = json.optJSONObject("context_data");
                if (newContextJson != null) {
                    newConfigJson.put("context_data", newContextJson);
                    updated = true;
                }

                // A missing api_ver falls back to "2.0", so this branch sets updated unless the
                // payload carries an empty api_ver string.
                String dmpVersion = json.optString("api_ver", "2.0");
                if (StringUtil.isNotEmpty(dmpVersion)) {
                    newConfigJson.put("api_ver", dmpVersion);
                    updated = true;
                }

                // Compared with the value stored now; a missing dmp_data in the payload is stored
                // as "", so an absent field clears a value that was there.
                String dmpData = json.optString("dmp_data");
                if (!getConfigHash().equals(dmpData)) {
                    newConfigJson.put("dmp_data", dmpData);
                    updated = true;
                }

                // Compared through getRequestToken, so a cached token takes precedence over the
                // stored dmp_label in this comparison.
                String dmpLabel = json.optString("dmp_label");
                if (!getRequestToken().equals(dmpLabel)) {
                    newConfigJson.put("dmp_label", dmpLabel);
                    updated = true;
                }

                JSONObject kvJson = json.optJSONObject("kv_pairs");
                if (kvJson != null) {
                    newConfigJson.put("kv_pairs", kvJson);
                    updated = true;
                }

                if (updated) {
                    configJson = newConfigJson;
                }
            } catch (JSONException e) {
                RunLog.e(TAG, "updateConfigBySlot error: %s", configJson.toString());
                NHLogger.sendException(e);
            }
        }

        // Only an actual change triggers the file write and the per-slot timestamp;
        // onSlotConfigUpdated below runs in every case.
        if (updated) {
            saveConfig();
            markSlotUpdated(placementId);
        }
        onSlotConfigUpdated(placementId);
    }

    /**
     * The cached array is used only when it is non-empty; otherwise the slot's "mediations" array
     * is returned, which is separate from the adn_config array that getAdnConfigValue reads.
     */
    @Override
    public JSONArray getJsonArray(String slotKey) {
        JSONArray mediations = getCachedJsonArray(slotKey);
        if (mediations != null && mediations.length() > 0) {
            return mediations;
        }
        if (configJson == null || StringUtil.isEmpty(slotKey)) {
            return null;
        }
        JSONArray slotConfigs = configJson.optJSONArray("slot_configs");
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }
        for (int i = 0; i < slotConfigs.length(); i++) {
            JSONObject json = slotConfigs.optJSONObject(i);
            if (json == null) {
                continue;
            }
            if (slotKey.equals(json.optString("slot_key"))) {
                return json.optJSONArray("mediations");
            }
        }

        return null;
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    @Deprecated
    public boolean isUpdating() {
        return true;
    }

    /**
     * Reads the global "expire" in milliseconds, defaulting to 60*60*1000 = 3,600,000, and returns
     * true when the global update time is older than that. For example, last updated at 10,000,000
     * and now 13,700,000 gives 3,700,000 > 3,600,000, so the result is true. A non-positive expire
     * always returns false.
     */
    @Override
    public boolean isReady() {
        long expireTime = getLongOrDefault("expire", 60 * 60 * 1000);
        if (expireTime <= 0) {
            return false;
        }
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(mContext, "sp_noah_config");
        long lastUpdated = sp.getLong("all_configs_update_time", -1);
        // A missing or non-positive timestamp counts as never updated and returns true.
        if (lastUpdated <= 0) {
            return true;
        }
        long current = System.currentTimeMillis();
        return current - lastUpdated > expireTime;
    }

    /**
     * Requires isReady first, then runs the same age test on this slot's "slot_" timestamp. The
     * expire limit comes from the slot's sdk_configs, then from global_config, then from the
     * one-hour default.
     */
    @Override
    public boolean isFeatureEnabled(String slotKey) {
        boolean master = isReady();
        if (!master) {
            return false;
        }
        long expireTime = getLongValue(slotKey, "expire", 60 * 60 * 1000);
        if (expireTime <= 0) {
            return false;
        }
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(mContext, "sp_noah_config");
        long lastUpdated = sp.getLong("slot_" + slotKey, -1);
        if (lastUpdated <= 0) {
            return true;
        }
        long current = System.currentTimeMillis();
        return current - lastUpdated > expireTime;
    }

    /**
     * Returns true exactly when a slot-level "slot_key" value is found for slotKey, which in the
     * JSON case means that slot_configs holds an entry for it.
     */
    @Override
    public boolean isFeatureDisabled(String slotKey) {
        return StringUtil.isNotEmpty(getStringWithDefaultLegacy(slotKey, "slot_key", ""));
    }

    /**
     * Parses the slot's "model" string as JSON; a value that does not parse is logged and gives
     * null, the same result as a missing value.
     */
    @Override
    public JSONObject getJsonObject(String slotKey) {
        String val = getStringWithDefaultLegacy(slotKey, "model", null);
        if (StringUtil.isEmpty(val)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JSONObject getJsonConfig(String slotKey) {
        String val = getStringWithDefaultLegacy(slotKey, "new_model", null);
        if (StringUtil.isEmpty(val)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same pattern as getJsonObject, but it expects a JSON array in "ad_show_templates".
     */
    @Override
    public JSONArray getJsonArrayConfig(String slotKey) {
        String val = getStringWithDefaultLegacy(slotKey, "ad_show_templates", null);
        if (StringUtil.isEmpty(val)) {
            return null;
        }
        JSONArray json = null;
        try {
            json = new JSONArray(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only a render_type of exactly 1 gives true; a missing or non-numeric value falls to 0.
     */
    @Override
    public boolean isCheckEnabled(String slotKey) {
        return getIntOrDefaultLegacy(slotKey, "render_type", 0) == 1;
    }

    @Override
    public int getIntByKey(String slotKey) {
        return getIntOrDefaultLegacy(slotKey, "ad_type", -1);
    }

    @Override
    public String getStringByKey(String slotKey) {
        return getStringWithDefaultLegacy(slotKey, "mediation_server_ip", "");
    }

    @Override
    public String getTextValue(String slotKey) {
        return getStringWithDefaultLegacy(slotKey, "ad_block_rules", "");
    }

    @Override
    public String getUrlValue(String slotKey) {
        return getStringWithDefaultLegacy(slotKey, "ad_repeated_strategy", "");
    }

    @Override
    public String getTokenValue(String slotKey) {
        return getStringWithDefaultLegacy(slotKey, "exp_ids", "");
    }

    @Override
    public String getNameValue(String slotKey) {
        return getStringWithDefaultLegacy(slotKey, "flow_id", "");
    }

    /**
     * Returns the global "fetch_price_url" value despite the method name, with a built-in default
     * URL.
     */
    @Override
    public String getDeviceId() {
        return getStringValue("fetch_price_url", "http://bidding.adserver.example/sdkserver/price_request");
    }

    @Override
    public String getAppKey() {
        return getStringValue("bidding_server_url", "http://adn.adserver.example/adns/noah/bidding_server/enquiry_price");
    }

    /**
     * This and resolveStyle, resolveMode and isFlagEnabled return fixed values or echo their input
     * without reading the configuration.
     */
    @Override
    public int getIntValue(String placementId, String key) {
        return -1;
    }

    /**
     * A non-empty string from AdCacheManager.buildCacheKey is parsed as the integer result; only
     * an empty result falls through to the slot and global lookup.
     */
    @Override
    public int getIntValueOr(String placementId, String key, Map<String, String> config, int defaultValue) {
        final String cacheVal = AdCacheManager.getInstance().buildCacheKey(placementId, config);
        if (StringUtil.isNotEmpty(cacheVal)) {
            return NumberUtils.parseInt(cacheVal, defaultValue);
        }

        String val = resolveValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseInt(val, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Prefers the value of a matching cached ad entry; with no entry, or an entry with an empty
     * value, it uses the slot and global config.
     */
    @Override
    public int getIntValueByFilter(String placementId, String key, Map<String, String> config,
                                   AdMatchParams matchParams, int defaultValue) {
        CacheEntry cacheEntry = AdCacheManager.getInstance().getCachedAd(placementId, config, matchParams);
        final String cacheVal = cacheEntry != null ? cacheEntry.value : null;
        if (StringUtil.isNotEmpty(cacheVal)) {
            return NumberUtils.parseInt(cacheVal, defaultValue);
        }

        String val = resolveValue(placementId, key);
        if (StringUtil.isNotEmpty(val)) {
            return NumberUtils.parseInt(val, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Reads context_data.category; -1 means either that no config is loaded or that the field is
     * absent.
     */
    @Override
    public int getUpdateCount() {
        if (null == configJson) {
            return -1;
        }
        JSONObject contextData = configJson.optJSONObject("context_data");
        if (null == contextData) {
            return -1;
        }
        return contextData.optInt("category", -1);
    }

    @Override
    public int resolveStyle(int style) {
        return style;
    }

    @Override
    public int resolveMode(int mode) {
        return -1;
    }

    /**
     * Returns the kv_pairs object held inside configJson, so changes made by the caller change the
     * live configuration.
     */
    @Override
    public JSONObject getOverrideJson() {
        return configJson == null ? null : configJson.optJSONObject("kv_pairs");
    }

    @Override
    public boolean isFlagEnabled(int flag) {
        return false;
    }

    /**
     * Returns the cache first, then the stored dmp_label, then "" when no config is loaded;
     * putConfigObject depends on this never returning null.
     */
    @Override
    public String getRequestToken() {
        String cacheValue = getCachedRequestToken();
        if (StringUtil.isNotEmpty(cacheValue)) {
            return cacheValue;
        }
        if (configJson != null) {
            return configJson.optString("dmp_label");
        }
        return "";
    }

    /**
     * Returns null when no config is loaded; putConfigObject calls it only after configJson is
     * known to be non-null.
     */
    @Override
    public String getConfigHash() {
        return configJson == null ? null : configJson.optString("dmp_data");
    }

    /**
     * Returns the cache first, then "invalid" when nothing is loaded, then api_ver with "2.0" as
     * the default when the field is missing.
     */
    @Override
    public String getNetworkStatus() {
        String cacheValue = getCachedNetworkStatus();
        if (StringUtil.isNotEmpty(cacheValue)) {
            return cacheValue;
        }
        return configJson == null ? "invalid" : configJson.optString("api_ver", "2.0");
    }

    /**
     * Compares each observed key between the old and new global_config objects and calls that
     * key's observers with the new value. No payload global section means no notifications.
     */
    private void notifyChangedKeys(final JSONObject oldJson, final JSONObject newJson) {
        if (newJson == null) {
            return;
        }

        // 这个地方将耗时操作异步处理
        if (!keyObservers.isEmpty()) {
            ThreadUtil.post(0,
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (keyObservers) {
                                for (Map.Entry<String, ArrayList<KeyObserver>> entry : keyObservers.entrySet()) {
                                    String key = entry.getKey();

                                    Object oldValue = null;
                                    Object newValue = null;
                                    try {
                                        // get throws when the key is missing from the new JSON;
                                        // the exception is caught and newValue stays null, so that
                                        // key is skipped.
                                        oldValue = oldJson == null ? null : oldJson.opt(key);
                                        newValue = newJson.get(key);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Skips keys that are missing or unchanged; org.json objects
                                    // and arrays do not override equals, so nested values count as
                                    // changed unless they are the same instance.
                                    if (newValue == null || newValue.equals(oldValue)) {
                                        continue;
                                    }

                                    ArrayList<KeyObserver> observers = entry.getValue();
                                    if (observers == null || observers.isEmpty()) {
                                        continue;
                                    }

                                    for (KeyObserver o : observers) {
                                        o.onChanged(key, newValue);
                                    }
                                }
                            }
                        }
                    }
            );
        }

    }

    /**
     * Adds the observer to the list of every key it returns; registering the same observer twice
     * adds it twice, and it is then notified twice for each change.
     */
    @Override
    public void registerKeyObserver(KeyObserver observer) {
        String[] keys = observer.getKeys();
        if (keys == null || keys.length == 0) {
            return;
        }

        for (String k : keys) {
            synchronized (keyObservers) {
                ArrayList<KeyObserver> observers = keyObservers.get(k);
                if (observers == null) {
                    observers = new ArrayList<KeyObserver>();
                    keyObservers.put(k, observers);
                }

                // Lists are created on demand under the keyObservers lock, which is the same lock
                // the notification loop holds while it iterates.
                observers.add(observer);
            }
        }
    }

    @Override
    public void unregisterKeyObserver(KeyObserver observer) {
        String[] keys = observer.getKeys();
        if (keys == null || keys.length == 0) {
            return;
        }

        for (String k : keys) {
            synchronized (keyObservers) {
                ArrayList<KeyObserver> observers = keyObservers.get(k);

                if (observers != null) {
                    // ArrayList.remove drops only the first occurrence, and the key's list is
                    // removed from the map once it is empty.
                    observers.remove(observer);
                    if (observers.isEmpty()) {
                        keyObservers.remove(k);
                    }
                } else {
                    LogUtil.e("Noah-Debug", TAG, "unregister error, observe key not found = " + k);
                }
            }
        }
    }

    /**
     * The key argument is used as the placement id; enable_personal_recommend is resolved through
     * the slot's sdk_configs, then global_config, and defaults to 1, so an unconfigured setting
     * reads as enabled.
     */
    @Override
    public boolean isSwitchEnabled(String key) {
        int isPersonalized = getIntOrDefault(key, "enable_personal_recommend", 1);
        return isPersonalized == 1;
    }

}
