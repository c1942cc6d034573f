/*
 * Gives callers many names for the same server config reads. The upper group hands each caller
 * name on to one of the models' names, and in the lower group those names form pairs in which each
 * calls its twin. A concrete model overrides one side of each pair it supports, and the inherited
 * twin then reaches it. needsRefresh reads the debug switch instead of the config, and the rule,
 * black-list and URL getters add their defaults on top of the pair reads.
 */
package com.elravo.sdk.business.config.server;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.service.AdMatchParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The server config of the SDK (global, per slot and per ADN values, from the config server). Its two models,
 * ConfigModel and NewConfigModel, implement the same reads under two sets of names; each name here hands on to
 * its twin, so that either model answers both. The other names callers use are read through them.
 */
public abstract class ConfigStore implements ServerConfig {

    /** The real-time config server, when the server config does not name one. */
    public static final String DEFAULT_REAL_TIME_CONFIG_URL = "https://rt-config.partner.example/realtime";

    /** Switch values of the slot configs the Huichuan ADN reads (0 keeps the current behaviour). */
    public static final class ConfigConstants {
        public static final int CURRENT_MODE = 0;
        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int STATE_FOUR = 4;
    }

    /**
     * Is told when one of its keys of the global config changes.
     */
    public abstract static class KeyObserver {
        /**
         * Kept as given: a caller that passes an array, not separate arguments, shares it with the
         * observer, and getKeys hands out that same array.
         */
        private final String[] keys;

        public KeyObserver(String... keys) {
            this.keys = keys;
        }

        public String[] getKeys() {
            return keys;
        }

        public abstract void onChanged(String key, Object newValue);
    }

    /**
     * Is told when the config of a slot was updated.
     */
    public interface ConfigListener {
        void onConfigChanged(String slotKey);
    }

    public static final class Defaults {
        public static final int CLICK_REWARD_TYPE = 0;

        private Defaults() {
        }
    }

    public abstract void addConfigChangeListener(ConfigListener listener);

    /** The real-time key/value pairs last received. */
    public abstract JSONObject getServerJson();

    public abstract void reloadConfig();

    public abstract void clearConfigs();

    /************************** names callers read the config by **************************/

    public int getInt(String key, int defValue) {
        // Global read that enters the getIntWithDefault / getIntConfig(String, int) pair;
        // getInt("k", 3) goes to getIntWithDefault("k", 3), then to getIntConfig("k", 3).
        return getIntWithDefault(key, defValue);
    }

    public String getString(String key, String defValue) {
        // Global string read through the getStringValue / getStringConfig pair.
        return getStringValue(key, defValue);
    }

    /**
     * Three arguments, so this is the slot read and not the two-argument global getIntConfig
     * further down, because Java picks the overload by argument count: getIntConfig("s", "k", 1)
     * reads slot s, while getIntConfig("k", 1) reads the global config.
     */
    public int getIntConfig(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    /**
     * getIntConfig, getConfigInt, getSlotInt, getSlotIntConfig and the three-argument getIntValue
     * all end in getIntOrDefault, so they give one result for the same arguments.
     */
    public int getConfigInt(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    public int getSlotInt(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    public int getSlotIntConfig(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    /**
     * Slot long read through the getLongValue / getLongForSlot pair, which is a separate pair from
     * getLongValueLegacy / getLongFromSlotConfig.
     */
    public long getSlotLong(String slotKey, String key, long defValue) {
        return getLongValue(slotKey, key, defValue);
    }

    /**
     * getSlotString and getSlotStringConfig both end in getStringWithDefault.
     */
    public String getSlotString(String slotKey, String key, String defValue) {
        return getStringWithDefault(slotKey, key, defValue);
    }

    public String getSlotStringConfig(String slotKey, String key, String defValue) {
        return getStringWithDefault(slotKey, key, defValue);
    }

    public int getIntValue(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    /**
     * Per-ADN reads pass the ADN id beside the slot key; getAdnIntConfig, getAdnInt and
     * getIntWithFallback all end in getIntValueWithFallback.
     */
    public int getAdnIntConfig(String slotKey, int adnId, String key, int defValue) {
        return getIntValueWithFallback(slotKey, adnId, key, defValue);
    }

    public int getAdnInt(String slotKey, int adnId, String key, int defValue) {
        return getIntValueWithFallback(slotKey, adnId, key, defValue);
    }

    public int getIntWithFallback(String slotKey, int adnId, String key, int defValue) {
        return getIntValueWithFallback(slotKey, adnId, key, defValue);
    }

    /**
     * Per-ADN string read; getAdnStringConfig ends in the same method.
     */
    public String getAdnString(String slotKey, int adnId, String key, String defValue) {
        return getStringValueFor(slotKey, adnId, key, defValue);
    }

    public String getAdnStringConfig(String slotKey, int adnId, String key, String defValue) {
        return getStringValueFor(slotKey, adnId, key, defValue);
    }

    /** The waterfall levels of a slot: level_node_type, level_id, timeout and its adns. */
    public JSONArray getLevelConfigs(String slotKey) {
        // getLevelConfigs, getLayers and getJsonArray all return what the getMediations pair
        // returns.
        return getMediations(slotKey);
    }

    public JSONArray getLayers(String slotKey) {
        return getMediations(slotKey);
    }

    /**
     * These three slot strings pass an empty default, so a caller should test for "" when the slot
     * lacks the key.
     */
    public String getAdnPosId(String slotKey) {
        return getStringWithDefault(slotKey, "adn_pos_id", "");
    }

    public String getAdnStrategy(String slotKey) {
        return getStringWithDefault(slotKey, "adn_strategy", "");
    }

    public String getAdnUnitId(String slotKey) {
        return getStringWithDefault(slotKey, "adn_unit_id", "");
    }

    /** The alarm rule ids of the key/value pairs. */
    public JSONArray getRuleArray() {
        // Null when there are no key/value pairs; org.json's optJSONArray also gives null when
        // alarm_ids is missing or is not an array.
        JSONObject kvPairs = getKvPairs();
        return kvPairs == null ? null : kvPairs.optJSONArray("alarm_ids");
    }

    /** ADN ids (comma separated) whose creation waits for the real-time config. */
    public String getRealTimeBlockInitBlackList() {
        // With the empty default, a missing key gives a list with no ids.
        return getStringValue("rt_block_init_black_list", "");
    }

    /** ADN ids (comma separated) whose requests wait for the real-time config. */
    public String getRealTimeBlockSendBlackList() {
        return getStringValue("rt_block_send_black_list", "");
    }

    /** Where the real-time config is fetched from. */
    public String getVersion() {
        // Falls back to DEFAULT_REAL_TIME_CONFIG_URL through the default argument of the global
        // string read.
        return getStringValue("rt_config_url", DEFAULT_REAL_TIME_CONFIG_URL);
    }

    /** Whether the SDK logs the details of each ADN's load. */
    public boolean needsRefresh() {
        // Reads the debug logging switch, not the server config, so no model override is needed
        // here.
        return SdkDebugEnvoy.getInstance().isLogEnable();
    }

    /************************** the two models' names, each handing on to its twin **************************/

    public int getIntOrDefault(String slotKey, String key, int defValue) {
        // Each pair from here on forms a cycle, with each side calling the other. A model
        // overrides one side, and the other side then reaches it. If a pair has both sides
        // inherited, a call to it recurses until StackOverflowError.
        return getIntForSlot(slotKey, key, defValue);
    }

    public int getIntForSlot(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    /** The count of the slot that the click service of a native ad matches configs by. */
    public int getCountValue(String slotKey) {
        // Gives 0 when the slot has no count_value, through the default passed to getIntOrDefault.
        return getIntOrDefault(slotKey, "count_value", 0);
    }

    /**
     * Global int pair, entered from getInt.
     */
    public int getIntWithDefault(String key, int defValue) {
        return getIntConfig(key, defValue);
    }

    public int getIntConfig(String key, int defValue) {
        return getIntWithDefault(key, defValue);
    }

    /**
     * Global long pair; none of the caller names above enters it.
     */
    public long getLongOrDefault(String key, long defValue) {
        return getLongConfig(key, defValue);
    }

    public long getLongConfig(String key, long defValue) {
        return getLongOrDefault(key, defValue);
    }

    public String getStringValue(String key, String defValue) {
        return getStringConfig(key, defValue);
    }

    public String getStringConfig(String key, String defValue) {
        return getStringValue(key, defValue);
    }

    /**
     * Slot long pair, entered from getSlotLong.
     */
    public long getLongValue(String slotKey, String key, long defValue) {
        return getLongForSlot(slotKey, key, defValue);
    }

    public long getLongForSlot(String slotKey, String key, long defValue) {
        return getLongValue(slotKey, key, defValue);
    }

    public String getStringWithDefault(String slotKey, String key, String defValue) {
        return getStringForSlot(slotKey, key, defValue);
    }

    public String getStringForSlot(String slotKey, String key, String defValue) {
        return getStringWithDefault(slotKey, key, defValue);
    }

    /**
     * ADN int pair, entered from getAdnIntConfig, getAdnInt and getIntWithFallback.
     */
    public int getIntValueWithFallback(String slotKey, int adnId, String key, int defValue) {
        return getIntForAdn(slotKey, adnId, key, defValue);
    }

    public int getIntForAdn(String slotKey, int adnId, String key, int defValue) {
        return getIntValueWithFallback(slotKey, adnId, key, defValue);
    }

    /**
     * ADN long pair; none of the caller names above enters it.
     */
    public long getLongValueWithFallback(String slotKey, int adnId, String key, long defValue) {
        return getLongForAdn(slotKey, adnId, key, defValue);
    }

    public long getLongForAdn(String slotKey, int adnId, String key, long defValue) {
        return getLongValueWithFallback(slotKey, adnId, key, defValue);
    }

    /**
     * ADN string pair, entered from getAdnString and getAdnStringConfig.
     */
    public String getStringValueFor(String slotKey, int adnId, String key, String defValue) {
        return getStringForAdn(slotKey, adnId, key, defValue);
    }

    public String getStringForAdn(String slotKey, int adnId, String key, String defValue) {
        return getStringValueFor(slotKey, adnId, key, defValue);
    }

    /**
     * Slot float pair, reached only through these two names.
     */
    public float getFloatValue(String slotKey, String key, float defValue) {
        return getFloatForSlot(slotKey, key, defValue);
    }

    public float getFloatForSlot(String slotKey, String key, float defValue) {
        return getFloatValue(slotKey, key, defValue);
    }

    /**
     * A second slot long pair, separate from getLongValue / getLongForSlot, so a model overriding
     * one of the two does not answer the other.
     */
    public long getLongValueLegacy(String slotKey, String key, long defValue) {
        return getLongFromSlotConfig(slotKey, key, defValue);
    }

    public long getLongFromSlotConfig(String slotKey, String key, long defValue) {
        return getLongValueLegacy(slotKey, key, defValue);
    }

    /**
     * A slot int pair separate from getIntOrDefault / getIntForSlot, so the caller names above
     * never reach it.
     */
    public int getIntOrDefaultLegacy(String slotKey, String key, int defValue) {
        return getIntFromSlotConfig(slotKey, key, defValue);
    }

    public int getIntFromSlotConfig(String slotKey, String key, int defValue) {
        return getIntOrDefaultLegacy(slotKey, key, defValue);
    }

    /**
     * Slot double pair, reached only through these two names.
     */
    public double getDoubleValue(String slotKey, String key, double defValue) {
        return getDoubleFromSlotConfig(slotKey, key, defValue);
    }

    public double getDoubleFromSlotConfig(String slotKey, String key, double defValue) {
        return getDoubleValue(slotKey, key, defValue);
    }

    public String getStringWithDefaultLegacy(String slotKey, String key, String defValue) {
        return getStringFromSlotConfig(slotKey, key, defValue);
    }

    public String getStringFromSlotConfig(String slotKey, String key, String defValue) {
        return getStringWithDefaultLegacy(slotKey, key, defValue);
    }

    /**
     * Global string pair separate from getStringValue / getStringConfig.
     */
    public String getRawValue(String key, String defValue) {
        return getContextValue(key, defValue);
    }

    public String getContextValue(String key, String defValue) {
        return getRawValue(key, defValue);
    }

    /**
     * getJsonArray is the twin of getMediations, so the three level-config names above end up
     * here.
     */
    public JSONArray getJsonArray(String slotKey) {
        return getMediations(slotKey);
    }

    public JSONArray getMediations(String slotKey) {
        return getJsonArray(slotKey);
    }

    /**
     * Not the same pair as getJsonArray despite the name: getJsonArrayConfig pairs with
     * getAdShowTemplates.
     */
    public JSONArray getJsonArrayConfig(String slotKey) {
        return getAdShowTemplates(slotKey);
    }

    public JSONArray getAdShowTemplates(String slotKey) {
        return getJsonArrayConfig(slotKey);
    }

    /**
     * Slot JSON object pair getJsonObject / getModelConfig; getJsonConfig below pairs with
     * getNewModelConfig instead.
     */
    public JSONObject getJsonObject(String slotKey) {
        return getModelConfig(slotKey);
    }

    public JSONObject getModelConfig(String slotKey) {
        return getJsonObject(slotKey);
    }

    public JSONObject getJsonConfig(String slotKey) {
        return getNewModelConfig(slotKey);
    }

    public JSONObject getNewModelConfig(String slotKey) {
        return getJsonConfig(slotKey);
    }

    /**
     * Whole-config pair that takes no slot key.
     */
    public JSONObject getCacheJson() {
        return getRawConfig();
    }

    public JSONObject getRawConfig() {
        return getCacheJson();
    }

    /**
     * getRuleArray reads through this pair, so if a model leaves both sides inherited,
     * getRuleArray recurses as well.
     */
    public JSONObject getOverrideJson() {
        return getKvPairs();
    }

    public JSONObject getKvPairs() {
        return getOverrideJson();
    }

    /**
     * useBackup is passed to the twin unchanged.
     */
    public String formatFlag(boolean useBackup) {
        return getConfigUrl(useBackup);
    }

    public String getConfigUrl(boolean useBackup) {
        return formatFlag(useBackup);
    }

    /**
     * Write pair: a slot's JSON is stored through whichever side the model overrides.
     */
    public void putConfigObject(String slotKey, JSONObject json) {
        updateConfigs(slotKey, json);
    }

    public void updateConfigs(String slotKey, JSONObject json) {
        putConfigObject(slotKey, json);
    }

    /**
     * Register and unregister are separate pairs, so a model that overrides a side of one must
     * also override a side of the other.
     */
    public void registerKeyObserver(KeyObserver observer) {
        registerObserver(observer);
    }

    public void registerObserver(KeyObserver observer) {
        registerKeyObserver(observer);
    }

    public void unregisterKeyObserver(KeyObserver observer) {
        unregisterObserver(observer);
    }

    public void unregisterObserver(KeyObserver observer) {
        unregisterKeyObserver(observer);
    }

    /**
     * No-argument boolean pairs; each still needs one overridden side.
     */
    public boolean isLoaded() {
        return isCacheEnabled();
    }

    public boolean isCacheEnabled() {
        return isLoaded();
    }

    public boolean isExpired() {
        return isSyncEnabled();
    }

    public boolean isSyncEnabled() {
        return isExpired();
    }

    public boolean isUpdating() {
        return isLegacyEnabled();
    }

    public boolean isLegacyEnabled() {
        return isUpdating();
    }

    public boolean isReady() {
        return isPreloadEnabled();
    }

    public boolean isPreloadEnabled() {
        return isReady();
    }

    /**
     * Slot-keyed boolean pairs.
     */
    public boolean isFeatureEnabled(String slotKey) {
        return isSlotExpired(slotKey);
    }

    public boolean isSlotExpired(String slotKey) {
        return isFeatureEnabled(slotKey);
    }

    public boolean isFeatureDisabled(String slotKey) {
        return isSlotConfigured(slotKey);
    }

    public boolean isSlotConfigured(String slotKey) {
        return isFeatureDisabled(slotKey);
    }

    public boolean isCheckEnabled(String slotKey) {
        return isCustomRender(slotKey);
    }

    public boolean isCustomRender(String slotKey) {
        return isCheckEnabled(slotKey);
    }

    public boolean isSwitchEnabled(String slotKey) {
        return isPersonalRecommendEnabled(slotKey);
    }

    public boolean isPersonalRecommendEnabled(String slotKey) {
        return isSwitchEnabled(slotKey);
    }

    /**
     * Slot-keyed int and string pairs; the two sides of each have unrelated names, so trace a read
     * by its twin's name.
     */
    public int getIntByKey(String slotKey) {
        return getAdType(slotKey);
    }

    public int getAdType(String slotKey) {
        return getIntByKey(slotKey);
    }

    public String getStringByKey(String slotKey) {
        return getMediationServerIp(slotKey);
    }

    public String getMediationServerIp(String slotKey) {
        return getStringByKey(slotKey);
    }

    public String getTextValue(String slotKey) {
        return getAdBlockRules(slotKey);
    }

    public String getAdBlockRules(String slotKey) {
        return getTextValue(slotKey);
    }

    public String getUrlValue(String slotKey) {
        return getAdRepeatedStrategy(slotKey);
    }

    public String getAdRepeatedStrategy(String slotKey) {
        return getUrlValue(slotKey);
    }

    public String getTokenValue(String slotKey) {
        return getExpIds(slotKey);
    }

    public String getExpIds(String slotKey) {
        return getTokenValue(slotKey);
    }

    public String getNameValue(String slotKey) {
        return getFlowId(slotKey);
    }

    public String getFlowId(String slotKey) {
        return getNameValue(slotKey);
    }

    /**
     * No-argument string pairs: getDeviceId pairs with getFetchPriceUrl, and getAppKey with
     * getBiddingServerUrl.
     */
    public String getDeviceId() {
        return getFetchPriceUrl();
    }

    public String getFetchPriceUrl() {
        return getDeviceId();
    }

    public String getAppKey() {
        return getBiddingServerUrl();
    }

    public String getBiddingServerUrl() {
        return getAppKey();
    }

    public int getUpdateCount() {
        return getCategory();
    }

    public int getCategory() {
        return getUpdateCount();
    }

    /**
     * int-to-int pairs; the argument goes to the twin unchanged.
     */
    public int resolveStyle(int value) {
        return getAdjustedValue(value);
    }

    public int getAdjustedValue(int value) {
        return resolveStyle(value);
    }

    public int resolveMode(int value) {
        return getUnsupportedValue(value);
    }

    public int getUnsupportedValue(int value) {
        return resolveMode(value);
    }

    /**
     * Boolean pair taking an int, passed to the twin unchanged.
     */
    public boolean isFlagEnabled(int value) {
        return isSupported(value);
    }

    public boolean isSupported(int value) {
        return isFlagEnabled(value);
    }

    /**
     * More no-argument string pairs.
     */
    public String getRequestToken() {
        return getDmpLabel();
    }

    public String getDmpLabel() {
        return getRequestToken();
    }

    public String getConfigHash() {
        return getDmpData();
    }

    public String getDmpData() {
        return getConfigHash();
    }

    public String getNetworkStatus() {
        return getApiVersion();
    }

    public String getApiVersion() {
        return getNetworkStatus();
    }

    /**
     * The argument order swaps: getFallbackInt takes the key first, so getIntValue("s", "k") calls
     * getFallbackInt("k", "s"), which swaps back to getIntValue("s", "k"). A model overriding
     * getFallbackInt must read its first argument as the key.
     */
    public int getIntValue(String slotKey, String key) {
        return getFallbackInt(key, slotKey);
    }

    public int getFallbackInt(String key, String slotKey) {
        return getIntValue(slotKey, key);
    }

    public int getIntValueOr(String slotKey, String key, Map<String, String> params, int defValue) {
        // Both sides take the same argument order, unlike the getIntValue / getFallbackInt pair.
        return getIntByParams(slotKey, key, params, defValue);
    }

    /** The new model's name; it reads its first argument as the slot key, its second as the config key. */
    public int getIntByParams(String slotKey, String key, Map<String, String> params, int defValue) {
        return getIntValueOr(slotKey, key, params, defValue);
    }

    public int getIntValueByFilter(String slotKey, String key, Map<String, String> params, AdMatchParams matchParams, int defValue) {
        // matchParams goes to the twin along with the params map, in the same argument order.
        return getIntByParamsAndFilter(slotKey, key, params, matchParams, defValue);
    }

    /** The new model's name; it reads its first argument as the slot key, its second as the config key. */
    public int getIntByParamsAndFilter(String slotKey, String key, Map<String, String> params, AdMatchParams matchParams, int defValue) {
        return getIntValueByFilter(slotKey, key, params, matchParams, defValue);
    }
}
