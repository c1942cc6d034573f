/*
 * Connects the ad SDK's rule-engine hooks to the rule engine. provide and every evaluate and
 * evaluateAsync overload go through evaluateRule. evaluateRule returns null when the switch is
 * off, when no parsed rule exists for the slot and model, or when evaluation throws. Otherwise it
 * runs the rule with the caller's JSON as input and the server data paired with the rule.
 * onAdTaskBid and onInsuranceSend turn their items into records and save them to the bid and ins
 * stores, which DataSourceManager reads for rule queries. The request, type and fetchAdTimeoutData
 * arguments do not affect evaluation.
 */
package com.elravo.sdk.ruleengine.impl;

import android.util.Pair;

import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.AdCacheEntry;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.ruleengine.ConfigListener;
import com.elravo.sdk.business.ruleengine.DataProvider;
import com.elravo.sdk.business.ruleengine.FetchAdTimeoutData;
import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.business.ruleengine.RulerCallback;
import com.elravo.sdk.config.ModelConfigManager;
import com.elravo.sdk.ruleengine.Context2;
import com.elravo.sdk.ruleengine.Rule;
import com.elravo.sdk.ruleengine.config.CommonRuleSwitch;
import com.elravo.sdk.ruleengine.config.RuleConfigManager;
import com.elravo.sdk.ruleengine.data.RuleBidData;
import com.elravo.sdk.ruleengine.data.RuleBidDataStore;
import com.elravo.sdk.ruleengine.data.RuleDataRecord;
import com.elravo.sdk.ruleengine.data.RuleInsDataStore;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 规则引擎服务：广告位配置中的 "rule_engine" 交给 {@link RuleConfigManager} 解析，按模型名（规则场景）执行规则；
 * 出价和保险位配发记录进规则数据，供规则里的 sdk_query 查询
 * <p>
 * 由 ServiceBootstrap 按类名加载
 */
public class NoahRuleEngineServiceImpl implements RuleEngineService, DataProvider {

    private static final String TAG = "Noah-RuleEngine";

    @Override
    public void init() {
        RuleConfigManager.getInstance().init();
        // Requires an ad context with a server config here, unlike RuleEngineSettings, which
        // tolerates their absence.
        final ConfigStore serverConfig = AdContextProvider.getAdContext().getServerConfig();
        serverConfig.addConfigChangeListener(new ConfigStore.ConfigListener() {
            @Override
            public void onConfigChanged(String slotKey) {
                // Each changed slot's JSON config is pushed to ModelConfigManager on every config
                // change.
                ModelConfigManager.getInstance().onModelConfigChanged(slotKey, serverConfig.getJsonConfig(slotKey), 0);
            }
        });
    }

    @Override
    public DataProvider getDataProvider() {
        return this;
    }

    /**
     * 以 noahToCM 中的 slot_key 执行模型 modelId 的规则
     */
    @Override
    public Object provide(String modelId, JSONObject noahToCM, Object CMToNoah) {
        // The slot comes from the slot_key field of the input itself; CMToNoah is ignored.
        return evaluateRule(noahToCM.optString("slot_key"), modelId, noahToCM);
    }

    @Override
    public ConfigListener getConfigManager() {
        return RuleConfigManager.getInstance();
    }

    @Override
    public boolean isEnable() {
        return CommonRuleSwitch.getInstance().isEnable();
    }

    @Override
    public boolean isOpen(String slotId, String configKey) {
        // Open means the switch is on and a parsed pair exists; the pair's rule can still be null,
        // which evaluateRule treats as having no rule.
        return isEnable() && RuleConfigManager.getInstance().getParsedRule(slotId, configKey) != null;
    }

    @Override
    public void onAdAppRequest(AdRequest request) {
        // 请求开始时准备该广告位的规则（开屏直接读取配置的开关打开时）
        getConfigManager().onConfigChanged(request.getSlotKey());
    }

    @Override
    public void onAdLoaded(AdRequest request, List<BaseAdnAdapter> successItems) {
        RunLog.d(TAG, "ad loaded, slot: " + request.getSlotKey() + " ,count: " + (successItems == null ? 0 : successItems.size()));
    }

    @Override
    public void onAdShow(BaseAdnAdapter adapter) {
        RunLog.d(TAG, "ad show, slot: " + adapter.getEngine().getSlotKey() + " ,adn_id: " + adapter.getAdnInfo().getAdnId());
    }

    @Override
    public void onAdClick(BaseAdnAdapter adapter) {
        RunLog.d(TAG, "ad click, slot: " + adapter.getEngine().getSlotKey() + " ,adn_id: " + adapter.getAdnInfo().getAdnId());
    }

    @Override
    public void onAdTaskBid(List<BaseAdnAdapter> bidResponses) {
        // Nothing is stored while the engine is disabled or for a null or empty list.
        if (bidResponses == null || bidResponses.isEmpty() || !isEnable()) {
            return;
        }
        List<RuleBidData> bidDatas = new ArrayList<>();
        for (BaseAdnAdapter adapter : bidResponses) {
            RuleBidData data = new RuleBidData();
            data.slotKey = adapter.getEngine().getSlotKey();
            data.scene = adapter.getEngine().getRequestInfo().sceneName;
            // Each record takes its own currentTimeMillis, so timestamps within one batch can
            // differ slightly.
            data.timestamp = System.currentTimeMillis();
            bidDatas.add(data);
        }
        RuleBidDataStore.getInstance().saveBidDatas(bidDatas);
    }

    @Override
    public void onInsuranceSend(List<AdCacheEntry> entries) {
        if (entries == null || entries.isEmpty() || !isEnable()) {
            return;
        }
        List<RuleDataRecord> records = new ArrayList<>();
        for (AdCacheEntry entry : entries) {
            // Each entry becomes one record from its slot key and adnId, with the fixed values
            // "exload_model" and 1.
            records.add(new RuleDataRecord(entry.slotKey, entry.adnId, "exload_model", 1));
        }
        RuleInsDataStore.getInstance().saveInsDatas(records);
    }

    @Override
    public Object evaluate(AdRequest request, String slotId, String modelName, JSONObject noahToCM) {
        return evaluateRule(slotId, modelName, noahToCM);
    }

    @Override
    public Object evaluate(AdRequest request, String slotId, String modelName, JSONObject noahToCM, String type) {
        return evaluateRule(slotId, modelName, noahToCM);
    }

    @Override
    public void evaluateAsync(AdRequest request, String slotId, String modelName, JSONObject noahToCM, RulerCallback callback) {
        evaluateAsync(request, slotId, modelName, noahToCM, null, 0, callback, null);
    }

    @Override
    public void evaluateAsync(AdRequest request, String slotId, String modelName, JSONObject noahToCM, String type, RulerCallback callback) {
        evaluateAsync(request, slotId, modelName, noahToCM, type, 0, callback, null);
    }

    @Override
    public void evaluateAsync(AdRequest request, String slotId, String modelName, JSONObject noahToCM, int timeout,
                              RulerCallback callback, FetchAdTimeoutData fetchAdTimeoutData) {
        evaluateAsync(request, slotId, modelName, noahToCM, null, timeout, callback, fetchAdTimeoutData);
    }

    /**
     * 在线程池执行规则；timeout 大于 0 时超时先回调 null，结果只回调一次
     */
    @Override
    public void evaluateAsync(final AdRequest request, final String slotId, final String modelName, final JSONObject noahToCM,
                              String type, int timeout, final RulerCallback callback, FetchAdTimeoutData fetchAdTimeoutData) {
        // Shared by the timeout task and the evaluation task: whichever wins compareAndSet
        // delivers the callback, so it runs at most once. If the delayed task fires first, the
        // callback gets null, and the real result is dropped when evaluation later finishes;
        // evaluation is not cancelled.
        final AtomicBoolean done = new AtomicBoolean(false);
        if (timeout > 0) {
            // Only scheduled for a positive timeout; with 0 the callback waits for the evaluation
            // result alone.
            ThreadUtil.runOnPoolDelayed(ThreadUtil.THREAD_STATS, new Runnable() {
                @Override
                public void run() {
                    if (done.compareAndSet(false, true)) {
                        RunLog.d(TAG, "evaluate async timeout, slot: " + slotId + " ,model: " + modelName);
                        callback.onResult(null);
                    }
                }
            }, timeout);
        }
        ThreadUtil.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = evaluateRule(slotId, modelName, noahToCM);
                if (done.compareAndSet(false, true)) {
                    callback.onResult(result);
                }
            }
        });
    }

    private Object evaluateRule(String slotKey, String modelName, JSONObject input) {
        if (!isEnable()) {
            return null;
        }
        // parsed.second is the server data that the rule sees as server_data.
        Pair<Rule, JSONObject> parsed = RuleConfigManager.getInstance().getParsedRule(slotKey, modelName);
        if (parsed == null || parsed.first == null) {
            RunLog.d(TAG, "no rule, slot: " + slotKey + " ,model: " + modelName);
            return null;
        }
        // Catches Throwable, so any rule failure, such as an undefined variable or a non-Boolean
        // if condition, is logged and reported as null instead of reaching the caller.
        try {
            return parsed.first.evaluate(new Context2(slotKey, modelName, input), parsed.second);
        } catch (Throwable e) {
            RunLog.e(TAG, "evaluate error, slot: " + slotKey + " ,model: " + modelName, e);
            return null;
        }
    }
}
