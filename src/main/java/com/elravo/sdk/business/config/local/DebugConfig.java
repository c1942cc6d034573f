/*
 * Supplies debug and test-mode settings by calling static methods, by name, on a helper class
 * through ReflectUtils, so this class has no compile-time link to that helper. Each reflective
 * getter catches any Throwable, reports it with NHLogger.sendException and then returns a fallback
 * (null, 0 or false), so a failed call reads as the debug feature being off. The last two methods
 * read the server config from AdContextProvider instead. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.elravo.sdk.business.config.local;

import android.content.Context;

import com.elravo.api.INoahConfig;
import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elravo.logger.NHLogger;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.baseutil.ReflectUtils;

import java.util.Map;

public class DebugConfig implements INoahConfig {

    /**
     * Only the context is forwarded to the helper; slotKey and type do not affect the result.
     */
    @Override
    public String getDebugStyleId(Context context, String slotKey, String type) {
        try {
            return (String) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "getHCStyleId",
                    new Class[]{Context.class},
                    new Object[]{context});
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return null;
    }

    @Override
    public int getInfoflowTestMode() {
        try {
            // The (int) cast unboxes the returned object, so a null result throws
            // NullPointerException, which is caught below and turned into 0.
            return (int) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "getHCXssTestMode");
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return 0;
    }

    @Override
    public String getInfoflowTestServerUrl() {
        try {
            return (String) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "getHCXssTestServerUrl");
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return null;
    }

    @Override
    public boolean isEnableHCNativeTestMode() {
        try {
            // As with the int getter, a null result fails the boolean unboxing and ends in the
            // false fallback.
            return (boolean) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "isEnableHCNativeTestMode");
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return false;
    }

    @Override
    public boolean isHCDebugXssApiInfoFlowEnable(Context context) {
        try {
            return (boolean) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "isHCDebugXssApiInfoFlowEnable",
                    new Class[]{Context.class},
                    new Object[]{context});
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return false;
    }

    @Override
    public boolean isHCDebugXssApiUvcFullVideoEnable(Context context) {
        try {
            return (boolean) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "isHCDebugXssApiUvcFullVideoEnable",
                    new Class[]{Context.class},
                    new Object[]{context});

        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return false;
    }

    @Override
    public boolean isHCDebugNativeApiNativeEnable(Context context) {
        try {
            return (boolean) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "isHCDebugNativeApiNativeEnable",
                    new Class[]{Context.class},
                    new Object[]{context});
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return false;
    }

    @Override
    public boolean isHCDebugNativeApiRewardVideoEnable(Context context) {
        try {
            // Same pattern as the other Context-taking flags: the context is the only argument,
            // and any failure, including a null unboxed to boolean, yields false.
            return (boolean) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil",
                    "isHCDebugNativeApiRewardVideoEnable",
                    new Class[]{Context.class},
                    new Object[]{context});
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return false;
    }

    @Override
    public boolean isHCDebugNativeApiInterstitialEnable(Context context) {
        try {
            return (boolean) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil",
                    "isHCDebugNativeApiInterstitialEnable",
                    new Class[]{Context.class},
                    new Object[]{context});
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return false;
    }

    @Override
    public boolean isHCDebugNativeApiSplashEnable(Context context) {
        try {
            return (boolean) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "isHCDebugNativeApiSplashEnable",
                    new Class[]{Context.class},
                    new Object[]{context});
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return false;
    }

    @Override
    public Map<String, String> getHCDebugApiQueryParams(Context context) {
        try {
            // The cast checks only that the result is a Map; a non-Map result throws
            // ClassCastException and the method returns null, while the key and value types are
            // not checked.
            return (Map<String, String>) ReflectUtils.invokeStatic("com.elravo.sdk.dg.util.HCDebugUtil", "getHCDebugApiQueryParams",
                    new Class[]{Context.class},
                    new Object[]{context});
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        return null;
    }

    @Override
    public Map<String, String> getHCMockQueryParamsFromSlotConfig(String slotKey) {
        // Read per slot, with an empty string as the default, so a slot with no mock params skips
        // parsing.
        String paramStr = AdContextProvider.getAdContext().getServerConfig().getStringWithDefault(slotKey, "mock_query_params", "");
        if (StringUtil.isNotEmpty(paramStr)) {
            try {
                // The anonymous TypeReference carries the generic type so fastjson builds a
                // Map<String, String>; for example, {"a":"1"} becomes a map with a -> "1".
                Map<String, String> params = JSON.parseObject(paramStr, new TypeReference<Map<String, String>>() {
                });
                return params;
            } catch (Throwable e) {
                // A malformed string is only printed, not sent through NHLogger, and the method
                // then returns null.
                e.printStackTrace();
            }
        }
        // Reached when the config string is empty or parsing failed.
        return null;
    }

    /**
     * The mock switch is on only when the server value equals 1 exactly; a value of 0 or 2 turns
     * it off.
     */
    @Override
    public boolean isHCApiMockEnable() {
        // 默认开启hc sdk api mock开关
        return AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("noah_hc_api_mock_enable", 1) == 1;
    }
}
