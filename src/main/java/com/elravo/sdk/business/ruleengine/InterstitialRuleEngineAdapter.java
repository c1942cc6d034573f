/*
 * Static helpers for the interstitial click-type rule. One checks whether the rule is switched on
 * for a request's slot. The other runs the click-type model through the shared rule-engine
 * service, using a caller-prepared JSON input that it extends in place before evaluation.
 */
package com.elravo.sdk.business.ruleengine;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.ServiceBootstrap;

import java.util.Map;

import org.json.JSONObject;

public class InterstitialRuleEngineAdapter {

    private static final String TAG = "InterstitialRuleEngineAdapter";

    /**
     * 判断点击类型规则优化是否开启
     */
    public static boolean isClickTypeRuleEnabled(AdRequest adRequest) {
        // A null request counts as off. Otherwise the slot config defaults to 0, so the rule is on
        // only when the slot sets the key to exactly 1.
        if (adRequest == null) {
            return false;
        }
        return 1 == adRequest.getAdContext().getSdkConfig().getSlotIntValue(adRequest.getSlotKey(), "interstitial_click_type_rule_enable", 0);
    }

    /**
     * 从规则判断点击类型
     */
    public static  Map<String, Object> getClickTypeFromRule(AdRequest request, AdnInfo adnInfo, JSONObject jsonObject) {
        // Null input is answered with null before any service lookup.
        if (jsonObject == null) {
            RunLog.e("Noah-RuleEngine", "get click type from rule, input data is null" + ", slot: " + request.getSlotKey());
            return null;
        }
        RuleEngineService rulerService = ServiceBootstrap.getRuleEngineService();
        if (rulerService != null && rulerService.isEnable()) {
            try {
                // The caller's object is modified: these four keys are added or overwritten.
                jsonObject.put("slot_key", request.getSlotKey());
                jsonObject.put("adn_id", adnInfo.getAdnId());
                jsonObject.put("app_key", request.getAppKey());
                jsonObject.put("platform", "android");
            } catch (Throwable e) {
                RunLog.e("Noah-RuleEngine", "get sens data from rule, input data error", e);
            }
            Object o = null;
            try {
                o = rulerService.evaluate(request, request.getSlotKey(), "interstitial_click_type_sense_model", jsonObject);
            } catch (Throwable e) {
                RunLog.e("Noah-RuleEngine", "get sens data from rule, input data error", e);
            }
            // Only a Map result is returned; null, other types or an exception in evaluate all
            // give null.
            if (o instanceof Map) {
                return (Map<String, Object>) o;
            }
        } else {
            RunLog.d("Noah-HC", "userule = false ，check common_rule_enable");
            RunLog.d("Noah-RuleEngine", "getClickTypeFromRuleSync is disable");
        }
        return null;
    }
}
