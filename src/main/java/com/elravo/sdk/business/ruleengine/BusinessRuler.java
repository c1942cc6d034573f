/*
 * Base class for rule models. A subclass names its model and may extend buildInputData. evaluate
 * checks the model name and the shared rule-engine service before sending the adapter's input JSON
 * to it. Failures before evaluation come back in the FetchRulerResult as negative error codes;
 * otherwise the raw engine output is stored as its data. A subclass must override isEnabled, or
 * RulerManager will not hand it out.
 */
package com.elravo.sdk.business.ruleengine;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.service.ServiceBootstrap;

import org.json.JSONObject;

public abstract class BusinessRuler {

    public static final String TAG = "BusinessRuler";

    /**
     * Model name passed to the engine; null makes evaluate return -403 without touching the
     * service.
     */
    protected abstract String getModelName();

    /**
     * Off by default; RulerManager.getRuler returns null for any ruler that reports false here.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * Uses the common-params input when that is enabled for the engine's slot key, else the
     * four-field fallback. Any exception yields null, and evaluate still forwards that null to the
     * engine.
     */
    protected JSONObject buildInputData(BaseAdnAdapter adapter) {
        try {
            JSONObject json = null;
            if (RuleInputHelper.isCommonParamsEnabled(adapter.getEngine().getSlotKey())) {
                json = RuleInputHelper.createAdapterInputData(adapter);
            }
            if (json == null) {
                json = new JSONObject();
                json.put("slot_key", adapter.getAdnInfo().getSlotKey());
                json.put("app_id", adapter.getEngine().getAppKey());
                json.put("adn_id", adapter.getAdnInfo().getAdnId());
                json.put("placement_id", adapter.getAdnInfo().getPlacementId());
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public FetchRulerResult evaluate(BaseAdnAdapter adapter) {
        FetchRulerResult fetchRulerResult = new FetchRulerResult();

        if (getModelName() == null) {
            fetchRulerResult.setError(-403, null);
            return fetchRulerResult;
        }
        // The service is looked up on every call, so a missing or disabled service is reported as
        // -401 or -402 at that moment.
        RuleEngineService ruleEngineService = ServiceBootstrap.getRuleEngineService();
        if (ruleEngineService == null) {
            fetchRulerResult.setError(-401, null);
            logResult("err,NoahRuleEngineService null");
            return fetchRulerResult;
        }

        if (!ruleEngineService.isEnable()) {
            fetchRulerResult.setError(-402, null);
            logResult("err,NoahRuleEngineService disable");
            return fetchRulerResult;
        }

        // The result is stored as data whatever it is; a null result is only logged, not turned
        // into an error code.
        Object result = ruleEngineService.evaluate(adapter.getEngine(), adapter.getEngine().getSlotKey(), getModelName(), buildInputData(adapter));
        fetchRulerResult.setData(result);
        if (result == null) {
            logResult("err, null");
        }
        return fetchRulerResult;
    }

    private void logResult(String result) {
        RunLog.i(TAG, "evaluate " + getModelName() + ", ret: " + result);
    }

}
