/*
 * Asks the rule engine service from ServiceBootstrap to evaluate the splash click type model for a
 * slot, and returns the result only when it is a Map. A missing service, a result that is not a
 * Map, or any exception all give null, so callers must handle null.
 */
package com.elravo.sdk.business.ruleengine;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.ServiceBootstrap;

import org.json.JSONObject;

import java.util.Map;

/**
 * 用规则引擎计算开屏广告的点击类型
 */
public class RuleEngine {

    private static final String TAG = "Noah-RuleEngine";
    private static final String SPLASH_CLICK_TYPE_MODEL = "splash_click_type_model";

    @SuppressWarnings("unchecked")
    public static Map<String, Object> evaluate(AdRequest request, AdnInfo adnInfo, AdnProduct product, JSONObject inputData) {
        RuleEngineService rulerService = ServiceBootstrap.getRuleEngineService();
        if (rulerService == null) {
            RunLog.d(TAG, "evaluate, ruleEngineService is null");
            return null;
        }
        try {
            Object result = rulerService.evaluate(request, request.getSlotKey(), SPLASH_CLICK_TYPE_MODEL, inputData);
            // Exceptions from the evaluation or from building this log line are caught below, and
            // the method then returns null.
            RunLog.d(TAG, "evaluate, slot: " + request.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId()
                    + " ,ad: " + product.getExtraTitle() + " ,result: " + result);
            if (result instanceof Map) {
                // Only the Map type is checked; its keys and values are cast without checking.
                return (Map<String, Object>) result;
            }
        } catch (Exception e) {
            RunLog.e(TAG, "evaluate error", e);
        }
        return null;
    }
}
