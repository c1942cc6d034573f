/*
 * Gives the config models a shared override layer, read from a JSON string in the debug
 * SharedPreferences, and a list of slot-change listeners. The override JSON is parsed lazily on
 * the first lookup and cached until reloadConfig or clearConfigs forgets it. The lookup helpers
 * walk that JSON by section: the global_config and context_data objects, the slot_configs entries
 * matched by slot_key, their adn_config entries matched by adn_id, and root keys.
 * onSlotConfigUpdated notifies a copy of the listener list. getServerJson separately builds a JSON
 * object from every entry in the real-time key-value preferences.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.api.SdkConfig;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.engine.AdSdkBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the two config models share: the key observers, the slot listeners, and the local override config that
 * the SDK's debug settings keep (SharedPreferences noah_sdk_debug, key key_global_local_mock), read before the
 * server's values.
 */
public abstract class BaseConfigModel extends SdkConfig {

    private static final String DEBUG_PREFS = "noah_sdk_debug";
    private static final String KEY_LOCAL_MOCK = "key_global_local_mock";
    private static final String REAL_TIME_KVPAIRS_PREFS = "noah_sdk_real_time_kvpairs";

    protected final Context mContext;
    protected final AdSdkBase adSdk;
    protected final HashMap<String, ArrayList<KeyObserver>> keyObservers = new HashMap<>();
    private final List<ConfigListener> configListeners = new ArrayList<>();
    private JSONObject overrideConfig;
    private boolean overrideLoaded;

    public BaseConfigModel(Context context, AdSdkBase adSdk) {
        this.mContext = context;
        this.adSdk = adSdk;
    }

    @Override
    public void addConfigChangeListener(ConfigListener listener) {
        synchronized (configListeners) {
            configListeners.add(listener);
        }
    }

    @Override
    public JSONObject getServerJson() {
        SharedPreferences prefs = mContext.getSharedPreferences(REAL_TIME_KVPAIRS_PREFS, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        // Returns null rather than an empty object when nothing is stored.
        if (all.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            try {
                // Keys are the preference names and values keep their stored types; an entry that
                // JSONObject rejects is skipped and the rest continue.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Forgets the override config, so that it is read again.
     */
    @Override
    public synchronized void reloadConfig() {
        // Clearing the flag makes the next lookup read and parse the preference again, so edited
        // debug settings are picked up.
        overrideLoaded = false;
        overrideConfig = null;
    }

    @Override
    public synchronized void clearConfigs() {
        reloadConfig();
    }

    protected void notifySlotChanged(String slotKey) {
        List<ConfigListener> listeners;
        synchronized (configListeners) {
            // Copies under the lock and notifies outside it, so a listener may add listeners
            // without a ConcurrentModificationException; listeners added during a notification are
            // not called for that change.
            listeners = new ArrayList<>(configListeners);
        }
        for (ConfigListener listener : listeners) {
            listener.onConfigChanged(slotKey);
        }
    }

    protected void onSlotConfigUpdated(String slotKey) {
        notifySlotChanged(slotKey);
    }

    /************************** the override config **************************/

    private synchronized JSONObject getOverrideConfig() {
        if (!overrideLoaded) {
            // The flag is set before reading, so an empty or unparsable value is cached as null
            // and not read again until reloadConfig.
            overrideLoaded = true;
            String mock = mContext.getSharedPreferences(DEBUG_PREFS, Context.MODE_PRIVATE).getString(KEY_LOCAL_MOCK, null);
            if (StringUtil.isNotEmpty(mock)) {
                try {
                    overrideConfig = new JSONObject(mock);
                } catch (JSONException e) {
                    overrideConfig = null;
                }
            }
        }
        return overrideConfig;
    }

    private JSONObject getOverrideSlot(String slotKey) {
        JSONObject config = getOverrideConfig();
        // slot_configs must be an array of objects; the first entry whose slot_key equals the key
        // wins, and a null key matches nothing.
        JSONArray slots = config == null ? null : config.optJSONArray("slot_configs");
        if (slots == null || slotKey == null) {
            return null;
        }
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.optJSONObject(i);
            if (slot != null && slotKey.equals(slot.optString("slot_key"))) {
                return slot;
            }
        }
        return null;
    }

    private String getOverrideValue(String section, String key) {
        JSONObject config = getOverrideConfig();
        JSONObject values = config == null ? null : config.optJSONObject(section);
        // A missing key or section gives null; non-string values come back in their string form.
        return values == null ? null : values.optString(key, null);
    }

    private String getOverrideSlotValue(String slotKey, String key) {
        JSONObject slot = getOverrideSlot(slotKey);
        return slot == null ? null : slot.optString(key, null);
    }

    private String getOverrideAdnValue(String slotKey, String key, int adnId) {
        JSONObject slot = getOverrideSlot(slotKey);
        JSONArray adns = slot == null ? null : slot.optJSONArray("adn_config");
        if (adns == null) {
            return null;
        }
        for (int i = 0; i < adns.length(); i++) {
            JSONObject adn = adns.optJSONObject(i);
            // An entry without an int adn_id reads as -1, so asking for adnId -1 can match it.
            if (adn != null && adn.optInt("adn_id", -1) == adnId) {
                return adn.optString(key, null);
            }
        }
        return null;
    }

    private String getOverrideRoot(String key) {
        JSONObject config = getOverrideConfig();
        return config == null ? null : config.optString(key, null);
    }

    protected String getCachedGlobalValue(String key) {
        // Reads global_config, e.g. {"global_config":{"x":"5"}} gives "5" for x; the read variant
        // below does the same lookup.
        return getOverrideValue("global_config", key);
    }

    protected String readGlobalOverride(String key) {
        return getOverrideValue("global_config", key);
    }

    protected String getCachedContextValue(String key) {
        // Same lookup in the context_data section.
        return getOverrideValue("context_data", key);
    }

    protected String readContextOverride(String key) {
        return getOverrideValue("context_data", key);
    }

    protected String getCachedSlotValue(String slotKey, String key) {
        // This and the next three helpers all return the same slot-level value from the matching
        // slot_configs entry.
        return getOverrideSlotValue(slotKey, key);
    }

    protected String getCachedSlotConfigValue(String slotKey, String key) {
        return getOverrideSlotValue(slotKey, key);
    }

    protected String findCachedSlotValue(String slotKey, String key) {
        return getOverrideSlotValue(slotKey, key);
    }

    protected String findCachedSdkValue(String slotKey, String key) {
        return getOverrideSlotValue(slotKey, key);
    }

    protected String getCachedAdnValue(String slotKey, String key, int adnId) {
        return getOverrideAdnValue(slotKey, key, adnId);
    }

    protected String findCachedAdnValue(String slotKey, String key, int adnId) {
        return getOverrideAdnValue(slotKey, key, adnId);
    }

    protected JSONArray getCachedJsonArray(String slotKey) {
        JSONObject slot = getOverrideSlot(slotKey);
        // Null when the slot entry or its mediations array is absent.
        return slot == null ? null : slot.optJSONArray("mediations");
    }

    protected JSONArray readMediationsOverride(String slotKey) {
        return getCachedJsonArray(slotKey);
    }

    protected String getCachedRequestToken() {
        // Both this and fetchDmpLabel read the root dmp_label key.
        return getOverrideRoot("dmp_label");
    }

    protected String fetchDmpLabel() {
        return getOverrideRoot("dmp_label");
    }

    protected String getCachedNetworkStatus() {
        // Both this and fetchApiVersion read the root api_ver key.
        return getOverrideRoot("api_ver");
    }

    protected String fetchApiVersion() {
        return getOverrideRoot("api_ver");
    }
}
