/*
 * Reads debug switches from a private SharedPreferences file each time a getter is called, so a
 * change in the debug settings takes effect on the next check. debug_enable is the master switch:
 * every feature switch except log output and the mock URL also needs it. Without an application
 * context every switch reads false and every string null.
 */
package com.elravo.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.util.ContextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's debug switches, kept in SharedPreferences noah_sdk_debug by the debug settings; all off by default.
 */
public class SdkDebugEnvoy {

    private static final String TAG = "Noah-Debug";
    private static final String PREFS = "noah_sdk_debug";
    private static final SdkDebugEnvoy INSTANCE = new SdkDebugEnvoy();

    public static SdkDebugEnvoy getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = ContextUtil.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(key, false);
    }

    private String getString(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public boolean isDebugEnable() {
        return getBoolean("debug_enable");
    }

    public boolean isLogEnable() {
        // Logging is on with debug_enable alone, or with log_enable even when debug is off.
        return isDebugEnable() || getBoolean("log_enable");
    }

    public boolean disableFloorPriceFilter() {
        return isDebugEnable() && getBoolean("disable_floor_price_filter");
    }

    public boolean isEnableHCNativeTestMode() {
        return isDebugEnable() && getBoolean("hc_native_test_mode");
    }

    public boolean isHcMockOneApi() {
        return isDebugEnable() && getBoolean("hc_mock_one_api");
    }

    public String getDebugHCMockUrl() {
        return getString("hc_mock_url");
    }

    /** Whether a won ad of this ADN gets the price the debug settings name. */
    public boolean isWinAdnSetPrice(int adnId) {
        // One key per ADN: for adnId 7 the key is win_price_adn_7.
        return isDebugEnable() && getBoolean("win_price_adn_" + adnId);
    }

    /** The native template the debug settings force, or null. */
    public JSONObject getHookTemplate() {
        // Null when debug is off, the key is unset, or the stored text is not valid JSON.
        String template = isDebugEnable() ? getString("hook_template") : null;
        if (template == null) {
            return null;
        }
        try {
            return new JSONObject(template);
        } catch (JSONException e) {
            return null;
        }
    }

    /** In debug mode, logs which slot a request loads. */
    public void hookSlotKey(AdRequest request) {
        if (isDebugEnable()) {
            // Goes through recordAdProcessDebugInfo, whose isLogEnable check is already true
            // whenever debug is on.
            recordAdProcessDebugInfo(request.getSlotKey(), "request " + request.getSessionId());
        }
    }

    public void recordAdProcessDebugInfo(String slotKey, String info) {
        if (isLogEnable()) {
            // Formatted as the slot key, a colon and the info text.
            RunLog.d(TAG, "%s: %s", slotKey, info);
        }
    }
}
