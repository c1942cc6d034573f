/*
 * Lets a rule model rewrite each adapter's price and secondary price, saving the overwritten
 * values as JSON in the ad's extra stats under before_rule_params. It runs only when the slot
 * config enables it. process evaluates the rule for each adapter, and applyPriceAndPriority writes
 * only positive values that differ from the current ones.
 */
package com.elravo.sdk.business.fetchad.comps;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.ruleengine.FetchRulerResult;
import com.elravo.sdk.business.ruleengine.RulerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPriceAndPriorityComp implements BusinessComp {

    public static final String MODIFY_TYPE = "modify_price_and_priority";
    private static final String BEFORE_RULE_PARAMS_KEY = "before_rule_params";

    public static ModifyPriceAndPriorityComp getInstance() {
        return ModifyPriceAndPriorityCompHolder.INSTANCE;
    }

    @Override
    public boolean isEnabled(AdRequest request) {
        // Enabled only when the slot's config value is exactly 1; the default 0 keeps it off.
        return request.getAdContext().getSdkConfig().getIntConfig(request.getSlotKey(), "na_price_adn_priority_modify", 0) == 1;
    }

    @Override
    public BusinessCompResult process(AdRequest request, List<BaseAdnAdapter> adapters) {
        BusinessCompResult result = new BusinessCompResult();
        // success is true however many adapters change, and the adapters field is left unset.
        result.success = true;
        for (BaseAdnAdapter adapter : adapters) {
            FetchRulerResult ruleResult = RulerManager.getInstance().evaluateRule("modify_price_and_priority_model", adapter);
            // The rule result must be a HashMap whose price and priority entries are unboxed as
            // Integer, so a missing entry or another numeric type throws and only this adapter is
            // skipped.
            if (ruleResult.isSuccess() && ruleResult.getResult() instanceof HashMap) {
                try {
                    HashMap resultMap = (HashMap) ruleResult.getResult();
                    applyPriceAndPriority(adapter, (int) resultMap.get("price"), (int) resultMap.get("priority"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public String getType() {
        return MODIFY_TYPE;
    }

    @Override
    public String getDetail() {
        return "";
    }

    @Override
    public int getPriorityOrder() {
        return 0;
    }

    private void applyPriceAndPriority(BaseAdnAdapter adapter, double newPrice, double newPriority) {
        double oldPrice = adapter.getPrice();
        // Zero or negative values mean no change. Example: old price 2.0 and rule price 3 give a
        // new price of 3.0 and record price 2.0, while a rule price of 0 leaves the price
        // unchanged.
        if (newPrice > 0 && oldPrice != newPrice) {
            adapter.getAdObject().put(105, newPrice);
            recordBeforeRuleParam(adapter, "price", oldPrice);
        }
        double oldPriority = adapter.getAdObject().getSecondaryPrice();
        if (newPriority > 0 && oldPriority != newPriority) {
            adapter.getAdObject().put(1047, newPriority);
            recordBeforeRuleParam(adapter, "priority", oldPriority);
        }
    }

    private void recordBeforeRuleParam(BaseAdnAdapter adapter, String key, Double value) {
        Map<String, String> tkMap = adapter.getAdObject().getExtraStats();
        try {
            JSONObject beforeJson = null;
            if (tkMap != null) {
                // Reading the JSON already stored lets the price and priority originals from
                // separate calls end up in one object. A malformed value throws, and the entry is
                // left as it was.
                String serializedValue = tkMap.get(BEFORE_RULE_PARAMS_KEY);
                if (serializedValue != null) {
                    beforeJson = new JSONObject(serializedValue);
                }
            }
            if (beforeJson == null) {
                beforeJson = new JSONObject();
            }
            beforeJson.put(key, value);
            adapter.getAdObject().putExtraStat(BEFORE_RULE_PARAMS_KEY, beforeJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final class ModifyPriceAndPriorityCompHolder {
        private static final ModifyPriceAndPriorityComp INSTANCE = new ModifyPriceAndPriorityComp();
    }

}
