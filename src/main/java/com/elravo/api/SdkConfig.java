/*
 * Exposes the inherited ConfigStore lookups under the method names the shell and ADNs call, mostly
 * as one-line delegations, with several pairs giving the same lookup under two names. Boolean
 * switches are global int keys that count as on only when the value is exactly 1. List-valued slot
 * keys are parsed from strings into JSONArray. Host-app hooks are either read from the SDK's
 * global config or not supplied at all.
 */
package com.elravo.api;

import com.elravo.api.delegate.IHttpConnector;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdSdkBase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's config as the shell and the ADNs read it: the server config, with the switches of the SDK itself and
 * what the host app supplies.
 */
public abstract class SdkConfig extends ConfigStore {

    public int getConfigInt(String key, int defValue) {
        return getIntWithDefault(key, defValue);
    }

    public int getInt(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    public long getLong(String slotKey, String key, long defValue) {
        return getLongValue(slotKey, key, defValue);
    }

    /**
     * Same lookup as getLong(slotKey, key, defValue); the two always agree.
     */
    public long getLongConfig(String slotKey, String key, long defValue) {
        return getLongValue(slotKey, key, defValue);
    }

    /**
     * Passes the ADN id into the inherited fallback lookup; the three-argument form above does not
     * take an ADN into account.
     */
    public long getLongConfig(String slotKey, int adnId, String key, long defValue) {
        return getLongValueWithFallback(slotKey, adnId, key, defValue);
    }

    public String getString(String slotKey, String key, String defValue) {
        return getStringWithDefault(slotKey, key, defValue);
    }

    /**
     * Same lookup as getString; both names give the same value.
     */
    public String getStringValue(String slotKey, String key, String defValue) {
        return getStringWithDefault(slotKey, key, defValue);
    }

    /** A value of the slot's own config only. */
    public int getSlotConfigInt(String slotKey, String key, int defValue) {
        return getIntOrDefaultLegacy(slotKey, key, defValue);
    }

    /**
     * Same lookup as getInt, unlike getSlotConfigInt, which uses the legacy read.
     */
    public int getSlotIntValue(String slotKey, String key, int defValue) {
        return getIntOrDefault(slotKey, key, defValue);
    }

    public int getAdnConfigInt(String slotKey, int adnId, String key, int defValue) {
        return getIntValueWithFallback(slotKey, adnId, key, defValue);
    }

    public JSONArray getExloadSlots(String slotKey) {
        return getJsonArray(slotKey, "exload_slots");
    }

    public JSONArray getSchedules(String slotKey) {
        return getJsonArray(slotKey, "schedules");
    }

    public String getMediaType(String slotKey) {
        return getStringWithDefault(slotKey, "media_type", "");
    }

    public String getTrafficIds(String slotKey) {
        return getStringWithDefault(slotKey, "traffic_ids", "");
    }

    private JSONArray getJsonArray(String slotKey, String key) {
        // A missing key and an empty value both give null, as does a value that is not a JSON
        // array. For example, "[1,2]" parses to a two-element array, while "abc" throws
        // JSONException and yields null.
        String value = getStringWithDefault(slotKey, key, "");
        if (value.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean enableHcSubscribeApp() {
        // Only the value 1 switches this on: 0, the default, or any other number such as 2 reads
        // as off; the same rule holds for the switches below.
        return getIntWithDefault("hc_subscribe_app", 0) == 1;
    }

    public boolean enableSplashBannerDetect() {
        return getIntWithDefault("splash_banner_detect", 0) == 1;
    }

    public boolean getEncryptRequest() {
        return getIntWithDefault("encrypt_request", 0) == 1;
    }

    public boolean isLoadAdnDependSync() {
        return getIntWithDefault("load_adn_depend_sync", 0) == 1;
    }

    public boolean useDelegateDownLoadPlugin() {
        return getIntWithDefault("use_delegate_download_plugin", 0) == 1;
    }

    public String getForbidenDownloadPluginNames() {
        // Resolves to an inherited two-argument getStringValue, not the three-argument slot lookup
        // declared here; the default is an empty string.
        return getStringValue("forbiden_download_plugin_names", "");
    }

    public IAppStateHelper getAppStateHelper() {
        GlobalConfig config = AdSdkBase.getGlobalConfig();
        // Null when the SDK's global config has not been set, so callers must check before use.
        return config == null ? null : config.getAppStateHelper();
    }

    /** The host app's APK downloader: none is supplied, the SDK downloads itself. */
    public ICustomDownloader getCustomDownloader() {
        return null;
    }

    /** The host app's HTTP connection for plugin downloads: none is supplied. */
    public IHttpConnector getHttpConnector() {
        return null;
    }

    /** The host app's hook before an ADN is created: none is supplied. */
    public ISdkCreateAdnNotify getSdkCreateAdnNotify() {
        return null;
    }
}
