/*
 * Reads HC debug-panel settings from one private SharedPreferences file through prefs, which
 * yields null unless a context is available and debug is enabled. Each getter then falls back to
 * false, 0 or null, so nothing stored has any effect while debug is off. The native test-mode flag
 * is the exception: it comes straight from the debug envoy and does not pass this gate. The
 * query-params getter parses a stored JSON object string into a flat string map.
 */
package com.elravo.sdk.dg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.util.ContextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 调试面板的汇川设置（SharedPreferences noah_sdk_debug，同 {@link SdkDebugEnvoy}）：均默认关闭或为空，且只在调试开启时生效。
 * 由 DebugConfig 反射调用。
 */
public class HCDebugUtil {

    private static final String PREFS = "noah_sdk_debug";

    private static SharedPreferences prefs(Context context) {
        // Uses the caller's context when given; a null one falls back to the application, and if
        // that is null too there is nothing to read.
        Context ctx = context != null ? context : ContextUtil.getApplication();
        // Gating here makes every stored setting read as its default when debug is off, even
        // though saved values stay in the file.
        if (ctx == null || !SdkDebugEnvoy.getInstance().isDebugEnable()) {
            return null;
        }
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        // A missing key, a missing context and debug being off all give false.
        return prefs != null && prefs.getBoolean(key, false);
    }

    private static String getString(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? null : prefs.getString(key, null);
    }

    /** 强制的汇川广告样式 id */
    public static String getHCStyleId(Context context) {
        return getString(context, "hc_style_id");
    }

    /** 信息流测试模式，0 为关闭 */
    public static int getHCXssTestMode() {
        SharedPreferences prefs = prefs(null);
        // Passes a null context, so this read relies on the application context; 0 doubles as the
        // off value.
        return prefs == null ? 0 : prefs.getInt("hc_xss_test_mode", 0);
    }

    /** 信息流测试模式下的测试服务地址 */
    public static String getHCXssTestServerUrl() {
        return getString(null, "hc_xss_test_server_url");
    }

    public static boolean isEnableHCNativeTestMode() {
        // Not read from the prefs file and not gated by the debug check in prefs.
        return SdkDebugEnvoy.getInstance().isEnableHCNativeTestMode();
    }

    public static boolean isHCDebugXssApiInfoFlowEnable(Context context) {
        return getBoolean(context, "hc_xss_api_infoflow");
    }

    public static boolean isHCDebugXssApiUvcFullVideoEnable(Context context) {
        return getBoolean(context, "hc_xss_api_uvc_full_video");
    }

    public static boolean isHCDebugNativeApiNativeEnable(Context context) {
        return getBoolean(context, "hc_native_api_native");
    }

    public static boolean isHCDebugNativeApiRewardVideoEnable(Context context) {
        return getBoolean(context, "hc_native_api_reward_video");
    }

    public static boolean isHCDebugNativeApiInterstitialEnable(Context context) {
        return getBoolean(context, "hc_native_api_interstitial");
    }

    public static boolean isHCDebugNativeApiSplashEnable(Context context) {
        return getBoolean(context, "hc_native_api_splash");
    }

    /**
     * 汇川调试接口的请求参数：设置中保存的 JSON 对象，没有时为 null
     */
    public static Map<String, String> getHCDebugApiQueryParams(Context context) {
        String value = getString(context, "hc_api_query_params");
        // An empty stored string is treated the same as no setting.
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            Map<String, String> params = new HashMap<>();
            // Each top-level key is copied through optString, so non-string values become their
            // string form; for example {"a":1} gives a="1".
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
