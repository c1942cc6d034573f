/*
 * Picks the label for an ad's call-to-action button. The text comes first from the module's
 * ad_cta_word_list server config, parsed as a JSON object of flag-to-text pairs and cached per
 * module. It then falls back to built-in texts for flags 0 to 2, and finally to the generic
 * default label. When the config store reports that a module changed, that module's cache entry is
 * dropped.
 */
package com.elravo.sdk.business.ad;

import com.elravo.api.InitCallback;
import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.service.AdContextProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  将按钮文案配置化
 */
public class CtaTextHelper {

    public static final String openLabel = "立即打开";
    private static final String TAG = "AdCtaHelper";
    private static final String defaultLabel = "查看详情";
    private static final String downloadLabel = "立即下载";
    private static final String liveRoomLabel = "去直播间";
    /**
     * Fallback texts keyed by flag string; openLabel is public but is not part of this map.
     */
    private static final Map<String, String> defaultTexts;
    private static final Map<String, Map<String, String>> configCache;
    private static final String key = "ad_cta_word_list";

    static {
        defaultTexts = new HashMap<>(5);
        defaultTexts.put("0", defaultLabel);
        defaultTexts.put("1", downloadLabel);
        defaultTexts.put("2", liveRoomLabel);
        configCache = new ConcurrentHashMap<>();
        // The change listener needs the ad context's server config, so registration waits for SDK
        // init. If init fails, no listener is added and cached entries are never invalidated.
        if (RemoteNoahSdk.isInitialized()) {
            registerConfigListener();
        } else {
            RemoteNoahSdk.addInitCallback(new InitCallback() {
                @Override
                public void success() {
                    registerConfigListener();
                }

                @Override
                public void fail(int reason, String errCode) {
                }
            });
        }
    }

    private static void registerConfigListener() {
        try {
            AdContextProvider.getAdContext().getServerConfig().addConfigChangeListener(new ConfigStore.ConfigListener() {
                @Override
                public void onConfigChanged(String moduleName) {
                    configCache.remove(moduleName);
                }
            });
        } catch (Throwable t) {
            RunLog.e(TAG, "registerConfigUpdateListener error", t);
        }
    }

    /**
     * Only successful parses are cached. An empty or missing value returns null without caching,
     * so the next call reads the config again. A parse failure is logged and also returns null.
     */
    private static Map<String, String> loadConfig(String moduleName) {
        if (configCache.containsKey(moduleName)) {
            return configCache.get(moduleName);
        }
        Map<String, String> result = null;
        String configContent = AdContextProvider.getAdContext().getServerConfig().getStringWithDefault(moduleName, key, "");
        if (StringUtil.isNotEmpty(configContent)) {
            try {
                result = JSON.parseObject(configContent, new TypeReference<Map<String, String>>() {
                });
                configCache.put(moduleName, result);
            } catch (Throwable t) {
                RunLog.e(TAG, "parse config error, configContent: " + configContent, t);
            }
        }
        return result;
    }

    /**
     * Example: the config {"1":"Install"} with flag 1 gives Install. Flag 2 falls through to the
     * built-in live-room text. An empty configured text falls through to the built-in text for its
     * flag. Flag 9, absent from both maps, ends at the default label.
     */
    private static String resolveText(String moduleName, String ctaFlag) {
        Map<String, String> config = loadConfig(moduleName);
        String text = null;
        if (config != null) {
            text = config.get(ctaFlag);
        }
        if (StringUtil.isEmpty(text)) {
            text = defaultTexts.get(ctaFlag);
        }
        return StringUtil.isEmpty(text) ? defaultLabel : text;
    }

    /**
     *  获取cta按钮文案
     * @param moduleName 配置名
     * @param ctaFlag 按钮类型标识
     * @return 按钮文案
     */
    public static String getText(String moduleName, String ctaFlag) {
        return resolveText(moduleName, ctaFlag);
    }

    /**
     * 获取按钮文案 true:下载 false:非下载
     * @param moduleName 配置名
     * @param isDownload 是否为下载类
     * @return 按钮文案
     */
    public static String getTextByFlag(String moduleName, boolean isDownload) {
        // Download maps to flag 1; everything else maps to flag 0.
        return resolveText(moduleName, isDownload ? "1" : "0");
    }

}
