/*
 * Keeps, for each slot key, the list of rule configs and hands out parsed rules by slot and scene.
 * The configs arrive either through the model config listener or by reading the slot's server
 * config directly. Incoming JSON is filtered by a hash check and stored in a copy-on-write list
 * per slot. It is parsed eagerly only while CommonRuleSwitch is on; otherwise getParsedRule parses
 * a config on its first request. A slot whose incoming list ends up empty is removed from the map,
 * and init must run to register with ModelConfigManager.
 */
package com.elravo.sdk.ruleengine.config;

import android.text.TextUtils;
import android.util.Pair;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.HashUtil;
import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.JSON;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.modelconfig.ModelConfigListener;
import com.elravo.sdk.business.ruleengine.ConfigListener;
import com.elravo.sdk.config.ModelConfigManager;
import com.elravo.sdk.ruleengine.Rule;
import com.elravo.sdk.ruleengine.RuleEngineSettings;
import com.elravo.sdk.ruleengine.RuleParser;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 规则配置管理类
 */
public class RuleConfigManager implements ModelConfigListener, ConfigListener {

    private static final String TAG = "RuleEngineConfigManager";

    /**
     * Maps a slot key to its configs; each value is a CopyOnWriteArrayList, so getParsedRule
     * iterates a snapshot while an update clears and refills the list.
     */
    private final Map<String, List<RuleConfig>> ruleConfigMap = new ConcurrentHashMap<>();

    private RuleConfigManager() {
    }

    public void init() {
        try {
            // A failure here is logged and reported but not rethrown, so the manager then gets no
            // model config callbacks.
            ModelConfigManager.getInstance().addListener(this);
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", TAG + " ,init config manager error", e);
            NHLogger.sendException(e);
        }
    }

    @Override
    public String getSubConfigKey() {
        // Names the sub-config this listener handles; prepareSplashConfig reads the same
        // "rule_engine" field from the slot JSON.
        return "rule_engine";
    }

    @Override
    public void onModelConfigChanged(String slotKey, String subConfigStr, int version) {
        try {
            RunLog.d("Noah-RuleEngine", TAG + " ,onModelConfigChanged, slotKey: " + slotKey + " , subConfigStr: " + subConfigStr);
            List<RuleConfig> configList = null;
            if (!StringUtil.isEmpty(subConfigStr)) {
                // If parsing throws, control jumps to the outer catch before the map is touched,
                // so the slot keeps its previous configs.
                configList = JSON.parseArray(subConfigStr, RuleConfig.class);
                if (!CollectionUtil.isEmpty(configList)) {
                    List<RuleConfig> invalidConfigs = new ArrayList<>();
                    for (RuleConfig data : configList) {
                        String testMode = data.testMode;
                        //测试模式并且调试模式打开了才放行
                        if (SdkDebugEnvoy.getInstance().isDebugEnable() && TextUtils.equals(testMode, "true")) {
                            continue;
                        }
                        //校验md5
                        String md5 = HashUtil.hash(data.ruleAndData);
                        // A config stays only when the hash of ruleAndData equals ruleAndDataMd5;
                        // any mismatch marks it invalid.
                        if (TextUtils.equals(md5, data.ruleAndDataMd5)) {
                            continue;
                        }
                        invalidConfigs.add(data);
                        RunLog.e("Noah-RuleEngine", TAG + " ,config changed, rule config is invalid, slotKey: " + slotKey + " , scene: " + data.scene);
                    }
                    if (!CollectionUtil.isEmpty(invalidConfigs)) {
                        // RuleConfig does not override equals, so removal goes by identity and
                        // drops only the collected entries.
                        configList.removeAll(invalidConfigs);
                    }
                }
            }

            // Empty input, an empty array and a list with every config rejected all land in the
            // else branch, which removes the slot.
            if (!CollectionUtil.isEmpty(configList)) {
                List<RuleConfig> modelConfigs = ruleConfigMap.get(slotKey);
                if (modelConfigs == null) {
                    modelConfigs = new CopyOnWriteArrayList<>(configList);
                    ruleConfigMap.put(slotKey, modelConfigs);
                } else {
                    // Refills the existing list in place rather than putting a new map value.
                    modelConfigs.clear();
                    modelConfigs.addAll(configList);
                }
                // Parses the stored list itself, so the parsed state lives on the same objects
                // that getParsedRule later reads.
                parseRuleConfigs(slotKey, modelConfigs);
            } else {
                ruleConfigMap.remove(slotKey);
                RunLog.d("Noah-RuleEngine", TAG + " ,config changed, rule config is empty, slotKey: " + slotKey);
            }
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", TAG + " ,parse rule config error, slot: " + slotKey, e);
            NHLogger.sendException(e);
        }
    }

    /**
     * 对规则和数据进行解析
     */
    private void parseRuleConfigs(String slotKey, List<RuleConfig> configs) {
        //规则引擎未开启，不进行解析
        if (!CommonRuleSwitch.getInstance().isEnable()) {
            RunLog.d("Noah-RuleEngine", TAG + " ,parse rule configs, rule engine is disable");
            return;
        }

        // When the switch is off, nothing is parsed here; getParsedRule then parses on demand
        // without checking the switch.
        for (RuleConfig config : configs) {
            parseRuleConfig(slotKey, config);
        }
    }

    /**
     * 对 ruleConfig 的 ruleAndData 进行解析，并把对应结果保存到 ruleConfig 的 parsedRule 中
     * 解析后将 parsed 置为 true
     */
    private void parseRuleConfig(String slotKey, RuleConfig config) {
        try {
            RunLog.d("Noah-RuleEngine", TAG + " ,parse rule config, slot: " + slotKey + " , scene: " + config.scene);
            long startTime = System.currentTimeMillis();
            // ruleAndData is a JSON object. Its "rule" array goes to RuleParser, and its optional
            // "server_data" object is paired with the result; a missing "server_data" leaves null
            // in the pair.
            JSONObject ruleAndData = new JSONObject(config.ruleAndData);
            Rule rule = RuleParser.parse(config, ruleAndData.optJSONArray("rule"));
            RunLog.d("Noah-RuleEngine", TAG + " ,parse rule config complete, slot: " + slotKey + " , scene: " + config.scene + " , cost: "
                    + (System.currentTimeMillis() - startTime));
            JSONObject serverData = ruleAndData.optJSONObject("server_data");
            config.parsedRule = new Pair<>(rule, serverData);
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", TAG + " ,parse rule config error, slot: " + slotKey + " , config: " + config, e);
            NHLogger.sendException(e);
        } finally {
            // Set in finally, so a failed parse is not retried. Later getParsedRule calls return
            // the null parsedRule until a new config list replaces this object.
            config.parsed = true;
        }
    }

    /**
     * 获取解析完成的规则
     *
     * @param slotKey 广告位 key
     * @param scene   场景
     * @return 解析完成的规则和 server data
     */
    public Pair<Rule, JSONObject> getParsedRule(String slotKey, String scene) {
        try {
            List<RuleConfig> configs = ruleConfigMap.get(slotKey);
            if (CollectionUtil.isEmpty(configs)) {
                return null;
            }
            // Returns for the first config whose scene matches, so a later entry with the same
            // scene is never used. A null scene matches only a config whose scene is also null.
            for (RuleConfig config : configs) {
                if (!TextUtils.equals(config.scene, scene)) {
                    continue;
                }
                if (config.parsed) {
                    return config.parsedRule;
                } else {
                    //没有进行解析，走一次解析
                    RunLog.d("Noah-RuleEngine", TAG + " ,get config, rule program is not parse, do parse now, slot: " + slotKey + " , scene: " + scene);
                    parseRuleConfig(slotKey, config);
                    return config.parsedRule;
                }
            }
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", TAG + " ,get config error, slot: " + slotKey + " , scene: " + scene, e);
            NHLogger.sendException(e);
        }
        // Reached when no config has the scene or when an error was caught.
        return null;
    }

    @Override
    public void onConfigChanged(String slotKey) {
        prepareSplashConfig(slotKey);
    }

    /**
     * 直接读取广告位配置并解析其中的规则配置
     */
    private synchronized void prepareSplashConfig(String slotKey) {
        // 开关关闭，不进行处理
        if (!RuleEngineSettings.isPrepareSplashConfigDirectlyEnabled()) {
            RunLog.d("Noah-RuleEngine", "prepare splash config directly is disable, do nothing");
            return;
        }
        // A slot that is already in the map is left alone, so configs delivered through
        // onModelConfigChanged are not overwritten by this direct read.
        if (ruleConfigMap.containsKey(slotKey)) {
            RunLog.d("Noah-RuleEngine", "prepare splash config directly, already has config, do nothing");
            return;
        }
        try {
            // When isFeatureEnabled returns true for the slot and the expiry check setting is on,
            // the direct read is skipped.
            if (AdContextProvider.getAdContext().getServerConfig().isFeatureEnabled(slotKey) && RuleEngineSettings.isExpiredCheckEnabled()) {
                RunLog.d("Noah-RuleEngine", "prepare splash config directly, config is expired, do nothing");
                return;
            }

            JSONObject slotConfig = AdContextProvider.getAdContext().getServerConfig().getJsonConfig(slotKey);
            if (slotConfig != null) {
                // Sends the slot's "rule_engine" string through the same filter-and-store path. A
                // missing field gives an empty string, which leaves the slot absent.
                onModelConfigChanged(slotKey, slotConfig.optString("rule_engine"), 0);
                RunLog.d("Noah-RuleEngine", "prepare splash config directly, success");
            }
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", "prepare splash config directly, error", e);
            NHLogger.sendException(e);
        }
    }

    public static RuleConfigManager getInstance() {
        return RuleConfigManager.InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final RuleConfigManager instance = new RuleConfigManager();
    }
}
