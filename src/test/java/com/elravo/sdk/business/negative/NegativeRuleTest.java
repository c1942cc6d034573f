/*
 * Checks StrategyRule against a single strategy built by rule(). With policy 1 it matches the ADN
 * id, with 3 the asset id and with 2 the asset filter text. A match counts only for the empty
 * scene passed as the first argument.
 */
package com.elravo.sdk.business.negative;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeParams;
import com.elravo.sdk.business.negative.model.setting.storage.bean.RuleStrategy;
import com.elravo.sdk.business.negative.model.setting.storage.rule.StrategyRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * After "not interested", the strategy rule forbids what its strategy names: the ADN, the asset filter, the asset
 * or the creative of the ad, in the ad's scene only.
 */
@RunWith(RobolectricTestRunner.class)
public class NegativeRuleTest {

    /**
     * Every rule covers ADN 7, asset_1 and creative_1; only the policy id and filter text vary.
     * The strategy key ties the one RuleStrategy to the params, and the effective time of 3600000
     * ms is one hour.
     */
    private static StrategyRule rule(int policyId, String filterInfo) {
        NegativeParams params = new NegativeParams();
        params.adnId = 7;
        params.assetId = "asset_1";
        params.creativeId = "creative_1";
        params.assetFilterInfo = filterInfo;
        params.strategyKey = "s_" + policyId;
        RuleStrategy strategy = new RuleStrategy();
        strategy.strategyKey = params.strategyKey;
        strategy.policyId = policyId;
        strategy.effectiveTime = 3600000L;
        params.ruleStrategies = new HashMap<String, RuleStrategy>();
        params.ruleStrategies.put(strategy.strategyKey, strategy);
        return new StrategyRule(params);
    }

    @Test
    public void theStrategyForbidsTheAdnOrAssetItNamesAndNothingElse() {
        StrategyRule byAdn = rule(1, null);
        assertTrue(byAdn.isForbidden("", "7"));
        assertFalse(byAdn.isForbidden("", "8"));
        assertFalse(byAdn.isForbidden("other_scene", "7"));

        assertTrue(rule(3, null).isForbidden("", "asset_1"));
        assertFalse(rule(3, null).isForbidden("", "creative_1"));
        assertTrue(rule(2, "brand_x").isForbidden("", "brand_x"));
    }

    @Test
    public void anAssetFilterOfNoneFallsBackToTheCreative() {
        // With this filter value, policy 2 forbids the creative id instead of the filter text
        // itself.
        StrategyRule rule = rule(2, "无");
        assertFalse(rule.isForbidden("", "无"));
        assertTrue(rule.isForbidden("", "creative_1"));
    }
}
