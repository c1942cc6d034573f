/*
 * Singleton that fetches the realtime config for an ad request, fans the response out to the
 * per-feature caches, and stores slot, global, context and key-value settings for later getters.
 * fetchRealTimeConfig runs on a background thread, sends the request, and in onResponse updates
 * every cache first. It then calls saveConfig through handleRealTimeConfig, and only after that
 * notifies listeners and reports stats. Getters return null while realTimeConfigDisabled is set,
 * which is refreshed from server config before each non-debug fetch. The last realtime key-value
 * pairs are also persisted to SharedPreferences so they can be read after memory is empty.
 */
package com.elravo.sdk.business.cache;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.external.newsharedpreferences.SharedPreferencesUtils;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.ConfigRequestFactory;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpRequestClient;
import com.elravo.sdk.common.net.request.HttpRequestListener;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;
import com.elravo.sdk.config.IRealTimeConfigListener;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.AdMatchParams;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeConfigService {

    private static final String TAG = "AdConfigService";

    private static final String REAL_TIME_KVPAIRS_PREFS = "noah_sdk_real_time_kvpairs";
    private static final String LAST_RTN_KVPAIRS_KEY = "noah_sdk_last_rtn_kvlairs";

    private RealTimeConfigService() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily under the JVM's class-initialization guarantees.
     */
    static class InstanceHolder {
        static RealTimeConfigService INSTANCE = new RealTimeConfigService();
    }

    public static RealTimeConfigService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ShakeConfigCache styleCache = new ShakeConfigCache();
    private HorizontalScrollRemoteCache scrollCache = new HorizontalScrollRemoteCache();
    private AdnFilterRemoteCache adnCache = new AdnFilterRemoteCache();
    private PriceDiscountRemoteCache priceDiscountCache = new PriceDiscountRemoteCache();
    private BigBannerRemoteCache bigBannerCache = new BigBannerRemoteCache();
    private ShowTemplateCache templateCache = new ShowTemplateCache();
    private GiftBoxRemoteCache giftBoxCache = new GiftBoxRemoteCache();

    /**
     * globalConfig and contextData are shared across slots, and each fetch replaces them only when
     * the response contains them.
     */
    private JSONObject globalConfig;
    private JSONObject contextData;
    private String apiVersion;
    private JSONObject kvPairs;
    private String dmpLabel;
    private JSONObject realTimeKvPairs;
    /**
     * Gate read by every getter and by handleRealTimeConfig. It does not stop the feature caches
     * from being updated.
     */
    private boolean realTimeConfigDisabled;

    private List<IRealTimeConfigListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Holds only the entry whose slot_key equals the requested slot, one per slot.
     */
    private final ConcurrentHashMap<String, JSONObject> slotConfigs = new ConcurrentHashMap<>();

    public void fetchRealTimeConfig(final AdRequest adRequest, final String path) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // 非调试模式下在发送请求前更新开关状态
                if (!SdkDebugEnvoy.getInstance().isDebugEnable()) {
                    // In debug mode the flag is left as it is, so a value set through
                    // setRealTimeConfigDisabled is not overwritten.
                    updateDisabledFlag();
                }

                // 实时配置如果关闭了，就不再随着请求广告发送请求
                boolean isRequestTimeConfigEnable = adRequest.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(), "request_realtime_config_enable", 1) == 1;

                // Checked per slot with a default of 1, so a missing setting still sends the
                // request.
                if (!isRequestTimeConfigEnable) {
                    return;
                }

                final AdSdkBase adSdk = adRequest.getAdContext();
                String configUrl = adSdk.getServerConfig().getVersion();

                // Reports the start (status 0, duration -1) before the request. The callbacks then
                // report 1 for success or -1 for failure with the measured duration.
                WaStatsHelper.reportAdnRemote(adSdk, 0, -1L);
                HttpRequestClient httpRequestClient = new HttpRequestClient();

                HttpRequest request = buildConfigRequest(adRequest, configUrl, path);
                httpRequestClient.newCall(request).enqueue(new HttpRequestListener() {
                    @Override
                    public void onFailure(HttpRequest request, RequestError error) {
                        long duration = getRequestDuration(request);
                        notifyFail(adRequest.getSlotKey(), -1, Log.getStackTraceString(error), duration);
                        WaStatsHelper.reportAdnRemote(adSdk, -1, duration);
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        // parseResponse yields null on any HTTP, body, code or msg problem. The
                        // caches below still run with null, which clears their entries for this
                        // slot.
                        JSONObject data = parseResponse(response);
                        //先做一次统一的广告拉取控制
                        adnCache.update(adRequest.getSlotKey(), data);
                        //再对每一种逻辑进行控制
                        styleCache.loadShakeConfig(adRequest.getSlotKey(), data);
                        scrollCache.update(adRequest.getSlotKey(), data);
                        priceDiscountCache.update(adRequest.getSlotKey(), data);
                        bigBannerCache.update(adRequest.getSlotKey(), data);
                        templateCache.update(adRequest.getSlotKey(), data);
                        giftBoxCache.update(adRequest.getSlotKey(), data);
                        // The redundant null check is paired with the one inside
                        // handleRealTimeConfig. Listeners below are still notified with null data
                        // on a bad response.
                        if (data != null) {
                            handleRealTimeConfig(adRequest, response.getRequest(), data);
                        }
                        long duration = getRequestDuration(response.getRequest());
                        notifySuccess(adRequest.getSlotKey(), data, duration);
                        WaStatsHelper.reportAdnRemote(adSdk, 1, duration);
                    }
                });
            }
        });
    }

    /**
     * 更新开关的状态
     */
    private void updateDisabledFlag() {
        // Only an explicit value of 0 for noah_real_time_config disables realtime config, and a
        // missing key keeps it enabled.
        realTimeConfigDisabled = AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("noah_real_time_config", 1) == 0;
    }

    /**
     * 设置实时配置是否禁用
     * @param realTimeConfigDisabled true - 禁用，否 - 开启
     */
    public void setRealTimeConfigDisabled(boolean realTimeConfigDisabled) {
        this.realTimeConfigDisabled = realTimeConfigDisabled;
    }

    private HttpRequest buildConfigRequest(AdRequest adRequest, String url, String path) {
        // 获取请求信息中的调试 url
        String debugFetchConfigRealTimeUrl = adRequest.getRequestInfo().debugFetchConfigRealTimeUrl;
        // 如果调试 URL 不为空，则使用调试 URL，否则使用默认 URL
        String requestUrl = StringUtil.isNotEmpty(debugFetchConfigRealTimeUrl) ? debugFetchConfigRealTimeUrl : url;
        ConfigRequestFactory requestFactory = new ConfigRequestFactory(adRequest, null);
        return requestFactory.buildRequest(requestUrl, false, path, true);
    }

    private long getRequestDuration(HttpRequest request) {
        Object obj = request.getRequestData().get("key_start_time");
        // Without a Long start time, start becomes -1, so with uptime 5000 ms the reported
        // duration is 5001.
        long requestStartTime = obj instanceof Long ? (long) obj : -1;
        return SystemClock.uptimeMillis() - requestStartTime;
    }

    private JSONObject parseResponse(HttpResponse response) {
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            // 请求失败
            return null;
        }
        String result = null;
        try {
            result = response.getBody().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", -1);
            // A missing code becomes -1 and is rejected, so only an explicit 0 passes.
            if (code != 0) {
                // 接口返回的数据错误
                return null;
            }
            // A missing msg defaults to "OK" and passes, while any other text, including "ok", is
            // rejected.
            String msg = json.optString("msg", "OK");
            if (!"OK".equals(msg)) {
                return null;
            }

            // May still return null when the envelope is valid but "data" is absent.
            return json.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isAdnFiltered(BaseAdnAdapter adnAdapter) {
        return adnCache.isAdnFiltered(adnAdapter);
    }

    /**
     * 过滤掉所有在拉取时不期望被拉下来的广告
     */
    public List<BaseAdnAdapter> filterAdnList(List<BaseAdnAdapter> list) {
        return adnCache.filterAdnList(list);
    }

    /**
     * remoteTag selects the cache: 1 shake text, 2 scroll, 3 price discount, 4 big banner, 5 gift
     * box. Null conditions or any other tag return null.
     */
    public String getRemoteValue(String aid, Map<String, String> conditions) {
        if (conditions != null) {
            int remoteTag = StringUtil.parseInt(conditions.get("remoteTag"), -1);
            if (remoteTag > 0) {
                if (remoteTag == 1) {
                    return styleCache.buildShakeText(aid, conditions);
                } else if (remoteTag == 2) {
                    return scrollCache.getValue(aid, conditions);
                } else if (remoteTag == 3) {
                    return priceDiscountCache.getValue(aid, conditions);
                } else if (remoteTag == 4) {
                    return bigBannerCache.getValue(aid, conditions);
                } else if (remoteTag == 5) {
                    return giftBoxCache.getValue(aid, conditions);
                }
            }
        }
        return null;
    }

    /**
     * Only tags 2, 4 and 5 have a matched-config path, so tags 1 and 3 return null here even
     * though getRemoteValue handles them.
     */
    public CacheEntry getMatchedConfig(String aid, Map<String, String> conditions, AdMatchParams configParams) {
        if (conditions != null) {
            int remoteTag = StringUtil.parseInt(conditions.get("remoteTag"), -1);
            if (remoteTag > 0) {
                if (remoteTag == 2) {
                    return scrollCache.getMatchedConfig(aid, conditions, configParams);
                } else if (remoteTag == 4) {
                    return bigBannerCache.getMatchedConfig(aid, conditions, configParams);
                } else if (remoteTag == 5) {
                    return giftBoxCache.getMatchedConfig(aid, conditions, configParams);
                }
            }
        }
        return null;
    }

    protected void handleRealTimeConfig(AdRequest adRequest, HttpRequest request, JSONObject data) {
        if (data == null) {
            return;
        }
        // When disabled, slot, global and key-value data are not stored, but the feature caches
        // have already been updated by the caller.
        if (realTimeConfigDisabled) {
            return;
        }
        saveConfig(adRequest.getSlotKey(), data);
    }

    /**
     * slotKey must be non-null because equals is called on it. Only the matching entry is kept, so
     * with entries for A and B and slotKey B, only B is stored.
     */
    public void saveConfig(String slotKey, JSONObject data) {
        JSONObject globalConfigJson = data.optJSONObject("global_config");
        if (globalConfigJson != null) {
            this.globalConfig = globalConfigJson;
        }

        JSONArray slotConfigs = data.optJSONArray("slot_configs");
        if (slotConfigs != null) {
            for (int i = 0; i < slotConfigs.length(); i++) {
                JSONObject slotConfig = slotConfigs.optJSONObject(i);
                if (slotConfig != null) {
                    String slotId = slotConfig.optString("slot_key");
                    // If several entries share the slot key, the last one wins.
                    if (slotKey.equals(slotId)) {
                        this.slotConfigs.put(slotKey, slotConfig);
                    }
                }
            }
        }

        JSONObject contextData = data.optJSONObject("context_data");
        if (contextData != null) {
            this.contextData = contextData;
        }

        // An absent api_ver becomes "2.0". A present empty string fails the check and keeps the
        // previous version.
        String apiVersion = data.optString("api_ver", "2.0");
        if (StringUtil.isNotEmpty(apiVersion)) {
            this.apiVersion = apiVersion;
        }

        // Unlike the fields above, these are overwritten every time, so an absent dmp_label
        // becomes "" and absent kv_pairs become null.
        dmpLabel = data.optString("dmp_label");
        kvPairs = data.optJSONObject("kv_pairs");

        realTimeKvPairs = data.optJSONObject("realtime_kv_pairs");
        // Persisted on each save, and a null value is written as an empty string.
        saveLastRealTimeKvPairs(realTimeKvPairs);
    }

    public JSONObject getSlotConfig(String slotKey) {
        return slotConfigs.get(slotKey);
    }

    /**
     * 获取广告位维度下实时配置中返回的配置项
     * 参数为空、实时配置关闭或广告位配置不存在时，返回 null
     */
    public String getSlotString(String slotKey, String key) {
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(key)) {
            return null;
        }
        if (realTimeConfigDisabled) {
            return null;
        }
        JSONObject slotConfig = getSlotConfig(slotKey);
        if (slotConfig == null) {
            return null;
        }
        // optString returns "" when the key is absent, so callers see "" for a missing key and
        // null for a missing slot or when disabled.
        return slotConfig.optString(key);
    }

    /**
     * 获取 slot 下配置的 sdk 下发的标准字段
     */
    public String getSlotSdkConfig(String slotKey, String key) {
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(key)) {
            return null;
        }
        if (realTimeConfigDisabled) {
            return null;
        }
        JSONObject slotConfig = getSlotConfig(slotKey);
        if (slotConfig == null) {
            return null;
        }

        JSONObject sdkConfigs = slotConfig.optJSONObject("sdk_configs");
        if (sdkConfigs == null) {
            return null;
        }

        // Same "" versus null distinction: null means the slot or sdk_configs is missing, and ""
        // means the key is absent.
        return sdkConfigs.optString(key);
    }

    /**
     * 获取全局配置中定义的 key-value 配置
     */
    public String getGlobalSdkConfig(String key) {
        if (globalConfig == null) {
            return null;
        }

        if (StringUtil.isEmpty(key)) {
            return null;
        }
        if (realTimeConfigDisabled) {
            return null;
        }
        // Returns "" for an absent key once a global config exists.
        return globalConfig.optString(key);
    }

    public String getDmpLabel() {
        if (realTimeConfigDisabled) {
            return null;
        }
        return dmpLabel;
    }

    public JSONObject getKvPairs() {
        if (realTimeConfigDisabled) {
            return null;
        }
        return kvPairs;
    }

    public JSONObject getRealTimeKvPairs() {
        if (realTimeConfigDisabled) {
            return null;
        }
        // After clear or a restart, the last persisted pairs are returned. If the last response
        // had none, the stored "" reloads as null on each call.
        if (this.realTimeKvPairs == null) {
            realTimeKvPairs = loadLastRealTimeKvPairs();
        }
        return realTimeKvPairs;
    }

    public String getApiVersion() {
        if (realTimeConfigDisabled) {
            return null;
        }
        return apiVersion;
    }

    /**
     * 获取广告位维度下广告模版
     */
    public JSONArray popTemplates(String slotKey) {
        return templateCache.popTemplates(slotKey);
    }

    /**
     * 获取广告位维度下对于某个广告平台的配置
     * 参数为空、实时配置关闭或找不到对应配置时，返回 null
     */
    public String getAdnConfigValue(String slotKey, String key, int adnId) {
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(key)) {
            return null;
        }
        if (realTimeConfigDisabled) {
            return null;
        }
        JSONObject slotConfig = getSlotConfig(slotKey);
        if (slotConfig == null) {
            return null;
        }
        JSONArray adnConfig = slotConfig.optJSONArray("adn_config");
        // Only the first entry whose adn_id matches is used. If that entry lacks "config", the
        // result is null even when a later entry also matches.
        if (adnConfig == null || adnConfig.length() <= 0)  {
            return null;
        }

        for(int i = 0; i < adnConfig.length(); i++) {
            JSONObject jo = adnConfig.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            // Entries without adn_id read as 0, so they match a request for adnId 0.
            int id = jo.optInt("adn_id");
            if (id == adnId) {
                JSONObject config = jo.optJSONObject("config");
                if (config == null) {
                    return null;
                }
                return config.optString(key);
            }
        }
        return null;
    }

    public String getContextValue(String key) {
        if (contextData == null) {
            return null;
        }
        if (realTimeConfigDisabled) {
            return null;
        }
        // Like the other getters, an absent key gives "" while a missing context or disabled state
        // gives null.
        return contextData.optString(key);
    }

    private void saveLastRealTimeKvPairs(JSONObject value) {
        SharedPreferences sp =
                SharedPreferencesUtils.getSharedPreferences(AdSdkBase.getApplicationContext(), REAL_TIME_KVPAIRS_PREFS);
        SharedPreferences.Editor editor = sp.edit();
        // Written with apply, so the write to disk is asynchronous and does not block the response
        // thread.
        editor.putString(LAST_RTN_KVPAIRS_KEY, value != null ? value.toString() : "");
        editor.apply();
    }

    private JSONObject loadLastRealTimeKvPairs() {
        SharedPreferences sp =
                SharedPreferencesUtils.getSharedPreferences(AdSdkBase.getApplicationContext(), REAL_TIME_KVPAIRS_PREFS);
        // Empty or malformed stored text yields null and is not cached as an error value.
        String str = sp.getString(LAST_RTN_KVPAIRS_KEY, "");
        JSONObject json = null;
        try {
            if (StringUtil.isNotEmpty(str)) {
                json = new JSONObject(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * apiVersion, dmpLabel, the disabled flag, the feature caches and the persisted pairs are
     * kept. getRealTimeKvPairs will reload the persisted pairs after this.
     */
    public void clear() {
        slotConfigs.clear();
        globalConfig = null;
        contextData = null;
        kvPairs = null;
        realTimeKvPairs = null;
    }

    private void notifySuccess(String slotKey, JSONObject data, long duration) {
        // Iteration over the copy-on-write list works on a snapshot, so registering or
        // unregistering during a callback does not affect the current loop.
        for (IRealTimeConfigListener listener : listeners) {
            listener.onSuccess(slotKey, data, duration, -1L);
        }
    }

    private void notifyFail(String slotKey, int errorCode, String errorMsg, long duration) {
        for (IRealTimeConfigListener listener : listeners) {
            listener.onFail(slotKey, errorCode, errorMsg, duration, -1L);
        }
    }

    public void registerRealTimeConfigListener(IRealTimeConfigListener listener) {
        // The contains check keeps one registration per listener by equals.
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void unregisterRealTimeConfigListener(IRealTimeConfigListener listener) {
        this.listeners.remove(listener);
    }

}
