/*
 * Reads a slot's negative_rules JSON array from server config and turns it into a map from entry
 * position to rule id and policy. Callers always get a map and never null, which is empty when the
 * context, the config or the parse is missing.
 */
package com.elravo.sdk.business.negative;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeRuleBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负反馈规则：广告位配置 negative_rules = [{"pos":位置,"rule_id":规则id,"policy":策略}]
 */
public class NegativeManager {

    /** 负反馈类型 0 为普通关闭，不计入负反馈规则 **/
    public static boolean isIgnoredType(int type) {
        // Zero and every negative type are ignored, so only positive types count toward the rules.
        return type <= 0;
    }

    public static Map<Integer, NegativeRuleBean> getNegativeRules(String slotId, AdSdkBase adContext) {
        Map<Integer, NegativeRuleBean> rules = new HashMap<>();
        if (adContext == null) {
            return rules;
        }
        String config = adContext.getServerConfig().getStringWithDefault(slotId, "negative_rules", "");
        if (StringUtil.isEmpty(config)) {
            return rules;
        }
        try {
            JSONArray array = new JSONArray(config);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                NegativeRuleBean bean = new NegativeRuleBean();
                bean.ruleId = item.optInt("rule_id");
                bean.policy = item.optInt("policy");
                // Keyed by pos, so a later entry with the same pos replaces an earlier one.
                // Missing fields read as 0 through optInt; for example, an entry with no pos lands
                // under key 0.
                rules.put(item.optInt("pos"), bean);
            }
        } catch (Exception e) {
            // If the string is not a valid JSON array, construction throws before any entry is
            // read and the returned map stays empty.
            e.printStackTrace();
        }
        return rules;
    }
}
