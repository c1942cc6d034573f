/*
 * Keeps the ad SDK's server configuration on disk as one shared file, three_in_one, that holds the
 * global fields, plus one JSON file for each slot key, all in one directory under the app's files
 * directory. The constructor loads the shared file into fields, while slot files are parsed lazily
 * into an in-memory cache on first lookup. Each lookup first asks the base class for an override
 * or cached value, then falls back through the slot's adn entry, its sdk_configs, and the global
 * config, in that order. updateConfigs merges a server response into the fields, rewrites the
 * files, timestamps the slot in SharedPreferences for isSlotExpired, and notifies key observers on
 * a posted task. Static helpers move the older single-file config into this layout and write a
 * flag file that shouldUseNewConfigModel checks.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.baseutil.FileUtil;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.external.newsharedpreferences.SharedPreferencesUtils;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.business.cache.CacheEntry;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdSdkBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewConfigModel extends BaseConfigModel {
    private static final String TAG = "NoahConfigModelNew";

    /**
     * Set from the flag file's existence each time shouldUseNewConfigModel runs.
     */
    private static boolean shouldUseNewModel;

    /**
     * The fields down to newModelConfig mirror the top-level keys of the three_in_one file.
     * loadThreeInOneConfig fills them, updateConfigs replaces them, and clearConfigs sets them to
     * null; a null field means the key was absent.
     */
    private JSONObject contextData;
    private String apiVersion;
    private JSONObject kvPairs;
    private String dmpLabel;
    private String dmpData;
    private JSONObject globalConfig;
    private JSONObject modelConfig;
    private JSONObject newModelConfig;


    /**
     * Parsed slot files keyed by slot key, filled by loadSlotConfig or by updateConfigs and
     * emptied by clearConfigs. Every method that touches it is synchronized on this instance.
     * Misses are not stored, so a slot with no file is read from disk again on each lookup.
     */
    private final HashMap<String, JSONObject> slotConfigCache = new HashMap<String, JSONObject>();

    public NewConfigModel(Context context, AdSdkBase sdk) {
        super(context, sdk);

        // Only the shared file is read here; slot files wait until a lookup asks for them.
        loadThreeInOneConfig();
    }

    /**
     * Resolves to <filesDir>/noah_ads/noah_config_n. writeConfigFile builds the same path inline,
     * so both must change together or migrated files would not be found.
     */
    private String getConfigDir(Context context) {
        return context.getFilesDir() + File.separator + "noah_ads" + File.separator + "noah_config_n";
    }

    /**
     * A null object or an empty JSON string writes nothing. Otherwise the file named by slotKey is
     * overwritten, since the append flag is false, and the directory is created first if it is
     * missing.
     */
    private synchronized void saveConfigFile(String slotKey, JSONObject configJson) {
        if (configJson == null) {
            return;
        }

        File configFile = new File(getConfigDir(mContext), slotKey);
        String jsonStr = configJson.toString();

        if (StringUtil.isNotEmpty(jsonStr)) {
            File configDir = configFile.getParentFile();
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            FileUtil.writeString(configFile, jsonStr, false, "utf-8");
        }
    }

    private synchronized void loadThreeInOneConfig() {
        try {
            // A missing or empty file leaves every field unchanged, which means null on a fresh
            // instance.
            String content = FileUtil.readString(getConfigDir(mContext) + File.separator + "three_in_one", "utf-8");
            if (StringUtil.isNotEmpty(content)) {
                // The JSONObject constructor throws before any field is assigned, so malformed
                // content leaves all fields as they were and is only reported.
                JSONObject rootConfig = new JSONObject(content);
                // When the file has no api_ver key, the version defaults to "2.0".
                apiVersion = rootConfig.optString("api_ver", "2.0");
                dmpLabel = rootConfig.optString("dmp_label");
                dmpData = rootConfig.optString("dmp_data");
                contextData = rootConfig.optJSONObject("context_data");
                globalConfig = rootConfig.optJSONObject("global_config");
                modelConfig = rootConfig.optJSONObject("model");
                newModelConfig = rootConfig.optJSONObject("new_model");
                kvPairs = rootConfig.optJSONObject("kv_pairs");
            }
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
    }

    /**
     * Returns null when the file is missing, empty, or not valid JSON. Only a successful parse is
     * put into the cache, and only JSONException is caught here.
     */
    private synchronized JSONObject loadSlotConfig(String slotKey) {
        JSONObject config = null;
        try {
            String content = FileUtil.readString(getConfigDir(mContext) + File.separator + slotKey, "utf-8");
            if (StringUtil.isNotEmpty(content)) {
                config = new JSONObject(content);
                slotConfigCache.put(slotKey, config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Cache first, then disk. A slot refreshed by updateConfigs is served from the cache without
     * reading its file again.
     */
    private synchronized JSONObject getSlotConfig(String slotKey) {
        JSONObject config = slotConfigCache.get(slotKey);
        if (config == null) {
            config = loadSlotConfig(slotKey);
        }
        return config;
    }

    /**
     * Writes the current time under "slot_" + slotKey in the "sp_noah_config" preferences, which
     * isSlotExpired later reads. apply() saves in the background, so the in-memory preferences see
     * the value at once even before it reaches disk.
     */
    private void markSlotUpdated(String slotKey) {
        final SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(mContext, "sp_noah_config");
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("slot_" + slotKey, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * The global getters read only override values and global_config. An empty or missing value
     * returns defValue, and parsing is left to NumberUtils with defValue as its fallback. For
     * example, global_config {"retry":"4"} makes getIntConfig("retry", 1) return 4.
     */
    @Override
    public long getLongConfig(String configKey, long defValue) {
        String config = findGlobalValue(configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseLong(config, defValue);
        }
        return defValue;
    }

    @Override
    public int getIntConfig(String configKey, int defValue) {
        String config = findGlobalValue(configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseInt(config, defValue);
        }
        return defValue;
    }

    @Override
    public String getStringConfig(String configKey, String defValue) {
        String config = findGlobalValue(configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }
        return defValue;
    }

    /**
     * Slot getters look in the slot's sdk_configs first and then in global_config, so a key set in
     * both takes the slot's value.
     */
    @Override
    public long getLongForSlot(String slotKey, String configKey, long defValue) {
        String config = findConfigValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseLong(config, defValue);
        }
        return defValue;
    }

    /**
     * Adn getters add one more level in front of the slot lookup: the matching entry in the slot's
     * adn_config array.
     */
    @Override
    public long getLongForAdn(String slotKey, int adnId, String configKey, long defValue) {
        String config = findAdnValueWithFallback(slotKey, adnId, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseLong(config, defValue);
        }
        return defValue;
    }

    @Override
    public int getIntForSlot(String slotKey, String configKey, int defValue) {
        String config = findConfigValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseInt(config, defValue);
        }
        return defValue;
    }

    @Override
    public float getFloatForSlot(String slotKey, String configKey, float defValue) {
        String config = findConfigValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseFloat(config, defValue);
        }
        return defValue;
    }

    @Override
    public int getIntForAdn(String slotKey, int adnId, String configKey, int defValue) {
        String config = findAdnValueWithFallback(slotKey, adnId, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseInt(config, defValue);
        }
        return defValue;
    }

    @Override
    public String getStringForSlot(String slotKey, String configKey, String defValue) {
        String config = findConfigValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }
        return defValue;
    }

    @Override
    public String getStringForAdn(String slotKey, int adnId, String configKey, String defValue) {
        String config = findAdnValueWithFallback(slotKey, adnId, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }
        return defValue;
    }

    /**
     * The FromSlotConfig getters read only the top level of the slot file, after any cached slot
     * value, and never fall back to global_config.
     */
    @Override
    public long getLongFromSlotConfig(String slotKey, String configKey, long defValue) {
        String config = findSlotValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseLong(config, defValue);
        }
        return defValue;
    }

    @Override
    public int getIntFromSlotConfig(String slotKey, String configKey, int defValue) {
        String config = findSlotValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseInt(config, defValue);
        }
        return defValue;
    }

    @Override
    public double getDoubleFromSlotConfig(String slotKey, String configKey, double defValue) {
        String config = findSlotValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return NumberUtils.parseDouble(config, defValue);
        }
        return defValue;
    }

    @Override
    public String getStringFromSlotConfig(String slotKey, String configKey, String defValue) {
        String config = findSlotValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }
        return defValue;
    }

    // adn specific value first, then sdk / global value
    private String findAdnValueWithFallback(String slotKey, int adnId, String configKey) {
        // Example: slot "s1" has adn_config [{"adn_id":7,"config":{"timeout":"800"}}] and
        // sdk_configs {"timeout":"1500"}. Adn 7 then gets "800", and adn 9 falls through to
        // "1500".
        String config = findAdnConfigValue(slotKey, configKey, adnId);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }
        return findConfigValue(slotKey, configKey);
    }

    /**
     * Returns null for an empty key or when no global config is loaded. optString returns "" for a
     * missing key, and every caller treats that the same as absent.
     */
    protected synchronized String findGlobalValue(String configKey) {
        if (StringUtil.isEmpty(configKey)) {
            return null;
        }
        // A non-empty override value takes precedence over global_config.
        String config = readGlobalOverride(configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }

        if (globalConfig == null) {
            return null;
        }
        return globalConfig.optString(configKey);
    }

    /**
     * Both keys must be non-empty. The cached value comes first, then the slot file's top-level
     * key.
     */
    protected synchronized String findSlotValue(String slotKey, String configKey) {
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(configKey)) {
            return null;
        }

        final String config = findCachedSlotValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }

        final JSONObject slotConfig = getSlotConfig(slotKey);
        if (slotConfig == null) {
            return null;
        }
        return slotConfig.optString(configKey);
    }

    /**
     * Example: slot "s1" has no "timeout" in sdk_configs and global_config has "timeout":"3000",
     * so the result is "3000". If neither has the key, the result is null.
     */
    protected String findConfigValue(String slotKey, String configKey) {
        String config = findSdkConfigValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }
        config = findGlobalValue(configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }
        return null;
    }

    /**
     * sdk_configs is read as a JSON object keyed by config name. A missing slot file or missing
     * sdk_configs yields null.
     */
    protected synchronized String findSdkConfigValue(String slotKey, String configKey) {
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(configKey)) {
            return null;
        }
        String config = findCachedSdkValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }

        final JSONObject slotConfig = getSlotConfig(slotKey);
        if (slotConfig == null) {
            return null;
        }

        final JSONObject sdkConfigArray = slotConfig.optJSONObject("sdk_configs");
        if (sdkConfigArray == null) {
            return null;
        }
        return sdkConfigArray.optString(configKey);
    }

    /**
     * Both keys must be non-empty; after the cached value, the slot's adn_config array is scanned
     * in order.
     */
    protected synchronized String findAdnConfigValue(final String slotKey, final String configKey, final int adnId) {
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(configKey)) {
            return null;
        }
        String config = findCachedAdnValue(slotKey, configKey, adnId);
        if (StringUtil.isNotEmpty(config)) {
            return config;
        }

        final JSONObject slotConfig = getSlotConfig(slotKey);
        if (slotConfig == null) {
            return null;
        }

        final JSONArray adnConfigArray = slotConfig.optJSONArray("adn_config");
        if (adnConfigArray == null || adnConfigArray.length() <= 0) {
            return null;
        }
        for (int i = 0; i < adnConfigArray.length(); i++) {
            final JSONObject oneAdnConfig = adnConfigArray.optJSONObject(i);
            if (oneAdnConfig == null) {
                continue;
            }
            // optInt gives 0 when adn_id is missing, so entries without an id match only when
            // adnId is 0.
            final int id = oneAdnConfig.optInt("adn_id");
            if (id == adnId) {
                // The scan stops at the first entry with the id. If that entry has no config
                // object the result is null, even when a later entry has the same id.
                final JSONObject config2 = oneAdnConfig.optJSONObject("config");
                if (config2 == null) {
                    return null;
                }
                return config2.optString(configKey);
            }
        }
        return null;
    }

    /**
     * An override value comes first, then context_data. An empty string in either place counts as
     * absent and gives defValue.
     */
    @Override
    public synchronized String getContextValue(String key, String defValue) {
        String result = readContextOverride(key);
        if (StringUtil.isNotEmpty(result)) {
            return result;
        }

        if (contextData == null) {
            return defValue;
        }
        result = contextData.optString(key);
        return StringUtil.isNotEmpty(result) ? result : defValue;
    }

    @Override
    public int getIntByParams(String configKey, String slotKey, Map<String, String> param, int defValue) {
        // When the cache manager returns a non-empty string for the key and params, that string is
        // parsed as the value.
        final String cachedConfig = AdCacheManager.getInstance().buildCacheKey(configKey, param);
        if (StringUtil.isNotEmpty(cachedConfig)) {
            return NumberUtils.parseInt(cachedConfig, defValue);
        }

        // Otherwise the model lookup is tried, and defValue is returned if both come up empty.
        final String modelConfig = findConfigValue(configKey, slotKey);
        if (StringUtil.isNotEmpty(modelConfig)) {
            return NumberUtils.parseInt(modelConfig, defValue);
        }
        return defValue;
    }

    @Override
    public int getIntByParamsAndFilter(String configKey, String slotKey, Map<String, String> param, AdMatchParams adMatchParams, int defValue) {
        // Uses the value of the cached entry that matches both the params and adMatchParams; a
        // null entry counts as no value.
        final CacheEntry cacheEntry = AdCacheManager.getInstance().getCachedAd(configKey, param, adMatchParams);
        final String cachedConfig = cacheEntry != null ? cacheEntry.value : null;
        if (StringUtil.isNotEmpty(cachedConfig)) {
            return NumberUtils.parseInt(cachedConfig, defValue);
        }

        final String modelConfig = findConfigValue(configKey, slotKey);
        if (StringUtil.isNotEmpty(modelConfig)) {
            return NumberUtils.parseInt(modelConfig, defValue);
        }
        return defValue;
    }

    @Override
    public int getUnsupportedValue(int defValue) {
        return -1;
    }

    /**
     * Resets base-class state, then every field and the slot cache, and finally deletes the whole
     * config directory, so the shared file and every slot file are removed together.
     */
    @Override
    public synchronized void clearConfigs() {
        RunLog.d(TAG, "clear configs.");

        super.clearConfigs();

        contextData = null;
        apiVersion = null;
        kvPairs = null;
        dmpLabel = null;
        dmpData = null;
        globalConfig = null;
        modelConfig = null;
        newModelConfig = null;

        slotConfigCache.clear();

        File configDir = new File(getConfigDir(mContext));
        FileUtil.deleteFile(configDir);
    }

    @Override
    public synchronized void updateConfigs(String slotKey, final JSONObject checkModeJson) {
        // Assumes non-null slotKey and checkModeJson, because both are dereferenced below.
        RunLog.d(TAG, "update configs by slot " + slotKey);

        final JSONObject newGlobalConfig = checkModeJson.optJSONObject("global_config");

        // Must run before globalConfig is replaced further down. The task compares against the old
        // object passed here, and the field is later reassigned rather than changed in place, so
        // the old values stay intact.
        notifyChangedConfigs(globalConfig, newGlobalConfig);

        // context_data, kv_pairs and global_config are replaced only when present, keeping the
        // previous object otherwise. dmp_label, dmp_data, model and new_model are always
        // overwritten, with "" or null when absent.
        JSONObject newContextData = checkModeJson.optJSONObject("context_data");
        if (newContextData != null) {
            contextData = newContextData;
        }

        // optString returns "2.0" when api_ver is missing, so the stored version changes only to a
        // non-empty value.
        String newApiVer = checkModeJson.optString("api_ver", "2.0");
        if (StringUtil.isNotEmpty(newApiVer)) {
            apiVersion = newApiVer;
        }

        dmpLabel = checkModeJson.optString("dmp_label");
        dmpData = checkModeJson.optString("dmp_data");

        JSONObject newKvPairs = checkModeJson.optJSONObject("kv_pairs");
        if (newKvPairs != null) {
            kvPairs = newKvPairs;
        }

        if (newGlobalConfig != null) {
            globalConfig = newGlobalConfig;
        }

        modelConfig = checkModeJson.optJSONObject("model");
        newModelConfig = checkModeJson.optJSONObject("new_model");

        try {
            // Snapshot of every shared field. org.json's put with a null value removes the key, so
            // null fields are left out and load back as null.
            final JSONObject threeInOneJson = new JSONObject();
            threeInOneJson.put("api_ver", apiVersion);
            threeInOneJson.put("dmp_label", dmpLabel);
            threeInOneJson.put("dmp_data", dmpData);
            threeInOneJson.put("kv_pairs", kvPairs);
            threeInOneJson.put("context_data", contextData);
            threeInOneJson.put("global_config", globalConfig);
            threeInOneJson.put("model", modelConfig);
            threeInOneJson.put("new_model", newModelConfig);

            saveConfigFile("three_in_one", threeInOneJson);
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }

        // Only the entry whose slot_key equals this slotKey is cached and saved, and other slots
        // in the response are ignored. If several entries match, the last one written wins.
        final JSONArray slotConfigs = checkModeJson.optJSONArray("slot_configs");
        if (slotConfigs != null) {
            for (int i = 0; i < slotConfigs.length(); i++) {
                final JSONObject singleSlotConfig = slotConfigs.optJSONObject(i);
                if (singleSlotConfig != null && slotKey.equals(singleSlotConfig.optString("slot_key"))) {
                    slotConfigCache.put(slotKey, singleSlotConfig);
                    saveConfigFile(slotKey, singleSlotConfig);
                }
            }
        }
        // The slot is timestamped even when the response had no entry for it, which restarts its
        // expiry window.
        markSlotUpdated(slotKey);

        notifySlotChanged(slotKey);
    }

    /**
     * A non-empty override array takes precedence; an empty one falls through to the slot file's
     * "mediations" array.
     */
    @Override
    public synchronized JSONArray getMediations(String slotKey) {
        if (StringUtil.isEmpty(slotKey)) {
            return null;
        }
        final JSONArray mediations = readMediationsOverride(slotKey);
        if (mediations != null && mediations.length() > 0) {
            return mediations;
        }

        final JSONObject slotConfig = getSlotConfig(slotKey);
        if (slotConfig == null) {
            return null;
        }
        return slotConfig.optJSONArray("mediations");
    }

    /**
     * isCacheEnabled always returns true, so the check for an enabled cache never exits early
     * here.
     */
    @Override
    public boolean isSlotExpired(String slotKey) {
        if (!isCacheEnabled()) {
            return false;
        }
        // The expire value comes from sdk_configs or global_config and defaults to 3600000 ms, one
        // hour; zero or a negative value means the slot never expires.
        long expireDuration = getLongForSlot(slotKey, "expire", 3600000L);
        if (expireDuration <= 0) {
            return false;
        }

        final SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(mContext, "sp_noah_config");
        long lastUpdate = sp.getLong("slot_" + slotKey, -1);
        // A slot that has never been timestamped by markSlotUpdated counts as expired.
        if (lastUpdate <= 0) {
            return true;
        }

        // Example: with expire 600000 and the last update 700000 ms ago, 700000 > 600000, so the
        // slot is expired.
        return System.currentTimeMillis() - lastUpdate > expireDuration;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public boolean isSyncEnabled() {
        return true;
    }

    @Override
    @Deprecated
    public boolean isLegacyEnabled() {
        return true;
    }

    @Override
    public boolean isSlotConfigured(String slotKey) {
        // A slot counts as configured only when its file, or cached slot value, carries a
        // non-empty slot_key.
        return StringUtil.isNotEmpty(getStringFromSlotConfig(slotKey, "slot_key", ""));
    }

    @Override
    public String getConfigUrl(boolean useBackup) {
        // The primary and backup keys share one built-in default, so the two differ only when
        // global_config sets them.
        return useBackup ? getStringConfig("config_url_bk", "https://config.partner.example/mediations") : getStringConfig("config_url", "https://config.partner.example/mediations");
    }

    @Override
    public String getApiVersion() {
        // A non-empty value from the base class replaces the stored version. "invalid" is returned
        // only when neither source has one.
        String version = fetchApiVersion();
        if (StringUtil.isNotEmpty(version)) {
            apiVersion = version;
        }
        return StringUtil.isNotEmpty(apiVersion) ? apiVersion : "invalid";
    }

    @Override
    public String getDmpLabel() {
        // Same pattern as getApiVersion, with "" when no label is known.
        String label = fetchDmpLabel();
        if (StringUtil.isNotEmpty(label)) {
            dmpLabel = label;
        }
        return StringUtil.isNotEmpty(dmpLabel) ? dmpLabel : "";
    }

    @Override
    public String getDmpData() {
        return dmpData;
    }

    @Override
    public JSONObject getRawConfig() {
        return null;
    }

    @Override
    public JSONObject getKvPairs() {
        return kvPairs;
    }

    @Override
    public JSONObject getModelConfig(String slotKey) {
        // slotKey is not used; every slot gets the same shared model object, and getNewModelConfig
        // does the same.
        return modelConfig;
    }

    @Override
    public JSONObject getNewModelConfig(String slotKey) {
        return newModelConfig;
    }

    @Override
    public JSONArray getAdShowTemplates(String slotKey) {
        // Stored as a string and parsed on each call. If the key holds a real JSON array,
        // optString returns its JSON text, which parses back. Malformed text yields null.
        final String strTemplates = getStringFromSlotConfig(slotKey, "ad_show_templates", null);
        if (StringUtil.isEmpty(strTemplates)) {
            return null;
        }
        try {
            return new JSONArray(strTemplates);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isCustomRender(String slotKey) {
        // Only render_type 1 counts as custom rendering; a missing key gives 0, so the answer is
        // false.
        final int renderType = getIntFromSlotConfig(slotKey, "render_type", 0);
        return renderType == 1;
    }

    @Override
    public int getAdType(String slotKey) {
        // -1 when the slot has no ad_type.
        return getIntFromSlotConfig(slotKey, "ad_type", -1);
    }

    @Override
    public String getMediationServerIp(String slotKey) {
        return getStringFromSlotConfig(slotKey, "mediation_server_ip", "");
    }

    @Override
    public String getAdBlockRules(String slotKey) {
        return getStringFromSlotConfig(slotKey, "ad_block_rules", "");
    }

    @Override
    public String getAdRepeatedStrategy(String slotKey) {
        return getStringFromSlotConfig(slotKey, "ad_repeated_strategy", "");
    }

    @Override
    public String getExpIds(String slotKey) {
        return getStringFromSlotConfig(slotKey, "exp_ids", "");
    }

    @Override
    public String getFlowId(String slotKey) {
        return getStringFromSlotConfig(slotKey, "flow_id", "");
    }

    @Override
    public String getFetchPriceUrl() {
        return getStringConfig("fetch_price_url", "http://bidding.adserver.example/sdkserver/price_request");
    }

    @Override
    public String getBiddingServerUrl() {
        return getStringConfig("bidding_server_url", "http://adn.adserver.example/adns/noah/bidding_server/enquiry_price");
    }

    @Override
    public synchronized int getCategory() {
        // -1 when no context data is loaded or it has no category.
        if (contextData == null) {
            return -1;
        }
        return contextData.optInt("category", -1);
    }

    /**
     * Adds the observer to the list of each key it reports. Registering the same observer twice
     * adds it twice, and it is then notified twice per change. The map is guarded by locking
     * keyObservers.
     */
    @Override
    public void registerObserver(ConfigStore.KeyObserver keyObserver) {
        final String[] observedKeys = keyObserver.getKeys();
        if (observedKeys == null || observedKeys.length <= 0) {
            return;
        }
        for (String key : observedKeys) {
            synchronized (keyObservers) {
                ArrayList<ConfigStore.KeyObserver> observers = keyObservers.get(key);
                if (observers == null) {
                    observers = new ArrayList<ConfigStore.KeyObserver>();
                    keyObservers.put(key, observers);
                }
                observers.add(keyObserver);
            }
        }
    }

    /**
     * Removes one occurrence of the observer per key and drops lists that become empty. Keys with
     * no list are only logged.
     */
    @Override
    public void unregisterObserver(ConfigStore.KeyObserver keyObserver) {
        final String[] observedKeys = keyObserver.getKeys();
        if (observedKeys == null || observedKeys.length <= 0) {
            return;
        }
        for (String key : observedKeys) {
            synchronized (keyObservers) {
                final ArrayList<ConfigStore.KeyObserver> list = keyObservers.get(key);
                if (list != null) {
                    list.remove(keyObserver);
                    if (list.isEmpty()) {
                        keyObservers.remove(key);
                    }
                } else {
                    LogUtil.e("Noah-Debug", TAG, "unregister error, observe key not found = " + key);
                }
            }
        }
    }

    @Override
    public boolean isPreloadEnabled() {
        return true;
    }

    @Override
    public boolean isPersonalRecommendEnabled(String slotKey) {
        // The default of 1 means personal recommendation stays on unless a slot or global value
        // sets something else.
        return getIntForSlot(slotKey, "enable_personal_recommend", 1) == 1;
    }

    /**
     * Does nothing when the response has no global_config or nobody is observing.
     */
    private void notifyChangedConfigs(final JSONObject oldGlobalConfig, final JSONObject newGlobalConfig) {
        if (newGlobalConfig == null) {
            return;
        }
        if (!keyObservers.isEmpty()) {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    synchronized (keyObservers) {
                        Set<Map.Entry<String, ArrayList<ConfigStore.KeyObserver>>> entries = keyObservers.entrySet();
                        for (Map.Entry<String, ArrayList<ConfigStore.KeyObserver>> entry : entries) {
                            String key = entry.getKey();

                            Object oldValue = null;
                            Object newValue = null;
                            try {
                                // Missing keys in the old config give null through opt(). get() on
                                // the new config throws for a missing key, and that is caught,
                                // leaving newValue null so the key is skipped.
                                oldValue = oldGlobalConfig == null ? null : oldGlobalConfig.opt(key);
                                newValue = newGlobalConfig.get(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Example: old "timeout":"3000" and new "3000" are equal strings, so
                            // there is no callback. A new "5000" calls onChanged("timeout",
                            // "5000") on each observer of that key.
                            if (newValue == null || newValue.equals(oldValue)) {
                                continue;
                            }
                            ArrayList<ConfigStore.KeyObserver> observers = entry.getValue();
                            if (observers == null || observers.isEmpty()) {
                                continue;
                            }
                            // Observers run on the posted task while the keyObservers lock is
                            // held, so register and unregister calls from other threads wait until
                            // notification ends.
                            for (ConfigStore.KeyObserver observer : observers) {
                                observer.onChanged(key, newValue);
                            }
                        }
                    }
                }
            };
            // The delay is 0, but posting means notification happens after updateConfigs returns
            // and after the new fields are already in place.
            ThreadUtil.post(0, task);
        }
    }

    private static String getNewModelFlagPath(Context context) {
        // The flag file sits beside the config directory in noah_ads; its contents are not read,
        // only whether it exists.
        return context.getFilesDir() + File.separator + "noah_ads" + File.separator + "._n_f_lag";
    }

    public static boolean shouldUseNewConfigModel(Context context) {
        shouldUseNewModel = FileUtil.isFileExists(getNewModelFlagPath(context));
        RunLog.i(TAG, "should use new config model: " + shouldUseNewModel);
        return shouldUseNewModel;
    }

    /**
     * Runs on a worker thread from ThreadUtil.execute and returns at once, so callers cannot tell
     * when the files are ready.
     */
    public static void migrateOldConfig(final Context context) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                RunLog.i(TAG, "start migrate");
                String jsonStr = FileUtil.readString(context.getFilesDir() + File.separator +
                        "noah_ads" + File.separator + "noah_config", "utf-8");
                // With no old config there is nothing to move, and the flag is written straight
                // away.
                if (StringUtil.isEmpty(jsonStr)) {
                    RunLog.i(TAG, "old config is empty");
                    File flagFile = new File(getNewModelFlagPath(context));
                    FileUtil.writeString(flagFile, "1", false, "utf-8");
                    return;
                }
                try {
                    JSONObject oldConfig = new JSONObject(jsonStr);

                    // 提取想要的信息组装成新格式
                    JSONObject threeInOne = new JSONObject();
                    // global_config
                    JSONObject global_config = oldConfig.optJSONObject("global_config");
                    if (global_config != null) {
                        threeInOne.put("global_config", global_config);
                    }
                    // model
                    JSONObject model = oldConfig.optJSONObject("model");
                    if (model != null) {
                        threeInOne.put("model", model);
                    }
                    // context_data
                    JSONObject context_data = oldConfig.optJSONObject("context_data");
                    if (context_data != null) {
                        threeInOne.put("context_data", context_data);
                    }
                    // api_ver
                    String api_ver = oldConfig.optString("api_ver", "2.0");
                    if (StringUtil.isNotEmpty(api_ver)) {
                        threeInOne.put("api_ver", api_ver);
                    }
                    // dmp_label
                    String dmp_label = oldConfig.optString("dmp_label");
                    if (StringUtil.isNotEmpty(dmp_label)) {
                        threeInOne.put("dmp_label", dmp_label);
                    }
                    // dmp_data
                    JSONArray dmp_data = oldConfig.optJSONArray("dmp_data");
                    if (dmp_data != null) {
                        threeInOne.put("dmp_data", dmp_data);
                    }
                    // kv_pairs
                    JSONObject kv_pairs = oldConfig.optJSONObject("kv_pairs");
                    if (kv_pairs != null) {
                        threeInOne.put("kv_pairs", kv_pairs);
                    }

                    // The shared file is written before the slot files, and each slot file is
                    // named after its slot_key.
                    writeConfigFile(context, "three_in_one", threeInOne.toString());

                    JSONArray slots = oldConfig.optJSONArray("slot_configs");
                    if (slots != null) {
                        for (int i = 0; i < slots.length(); i++) {
                            JSONObject slot = slots.optJSONObject(i);
                            if (slot != null) {
                                String slotKey = slot.optString("slot_key");
                                writeConfigFile(context, slotKey, slot.toString());
                            }
                        }
                    }

                    // The flag is written only after every file, so an exception earlier leaves it
                    // absent and shouldUseNewConfigModel keeps reporting false.
                    File flagFile = new File(getNewModelFlagPath(context));
                    FileUtil.writeString(flagFile, "1", false, "utf-8");

                    RunLog.i(TAG, "migrate ok!");
                } catch (Throwable e) {
                    NHLogger.sendException(e);
                }
            }
        });
    }

    /**
     * Static form of saveConfigFile for use before an instance exists. It takes ready text, skips
     * null or empty strings, and overwrites the file.
     */
    private static void writeConfigFile(Context context, String slotKey, String jsonStr) {
        if (jsonStr == null) {
            return;
        }

        String CONFIG_DIR = context.getFilesDir() + File.separator + "noah_ads" + File.separator + "noah_config_n";

        File configFile = new File(CONFIG_DIR, slotKey);
        if (StringUtil.isNotEmpty(jsonStr)) {
            File configDir = configFile.getParentFile();
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            FileUtil.writeString(configFile, jsonStr, false, "utf-8");
        }
    }

    @Override
    public int getFallbackInt(String key, String slotKey) {
        // Always -1, whatever the key and slot.
        return -1;
    }

    @Override
    public int getAdjustedValue(int value) {
        // Returns the value unchanged.
        return value;
    }

    @Override
    public boolean isSupported(int value) {
        // Always false, for every value.
        return false;
    }
}
