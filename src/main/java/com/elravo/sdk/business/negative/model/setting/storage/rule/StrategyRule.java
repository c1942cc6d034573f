/*
 * Strategy dimension: cache-key building and matching both take a RuleStrategy from the params,
 * map its policyId to an asset value (adn id, asset filter info, asset id or creative id) and fall
 * back to creativeId when that value is empty. isForbidden compares a scene and id against that
 * value and, on a hit, writes a forbid reason into extraParams.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.negative.NegativeLogger;
import com.elravo.sdk.business.negative.constant.NegativeConstant;
import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeParams;
import com.elravo.sdk.business.negative.model.setting.storage.bean.RuleStrategy;

/**
 * 策略维度的屏蔽规则
 */
public class StrategyRule extends ForbidRule {

  public StrategyRule(NegativeParams bean) {
    super(bean);
  }

  @Override
  public String getRuleName() {
    return NegativeConstant.RuleName.STRATEGY;
  }

  @Override
  public String buildCacheKey() {
    // findStrategy never returns null, so strategy.policyId and effectiveTime are always readable
    // here.
    RuleStrategy strategy = findStrategy();
    String assetValue = resolveAssetValue(strategy.policyId);
    return (mSettingBean.adTask == null ? "" : mSettingBean.adTask.getRequestInfo().scene.getKey())
        + "-" + assetValue + "-" + System.currentTimeMillis() + "-" + strategy.effectiveTime;
  }

  /**
   * Policy ids 1 to 4 each pick one field, and any other id leaves the value null. An empty result
   * falls back to creativeId, e.g. policyId 2 with assetFilterInfo "无" resolves to the creative
   * id.
   */
  private String resolveAssetValue(int policyId) {
    String assertValue = null;
    if (policyId == 1) {
      assertValue = String.valueOf(mSettingBean.adnId);
    } else if (policyId == 2) {
      String filterInfo = mSettingBean.assetFilterInfo;
      if (!"无".equals(mSettingBean.assetFilterInfo)) {
        assertValue = filterInfo;
      }
    } else if (policyId == 3) {
      assertValue = mSettingBean.assetId;
    } else if (policyId == 4) {
      assertValue = mSettingBean.creativeId;
    }
    if (StringUtil.isEmpty(assertValue)) {
      assertValue = mSettingBean.creativeId;
      NegativeLogger.log("rule strategy policy id or asset filter info is invalidate, use creative id instead. policyId = " + policyId
          + ", creative_id = " + assertValue + ", mParams = " + mSettingBean);
    }
    return assertValue;
  }

  private RuleStrategy findStrategy() {
    if (mSettingBean.ruleStrategies != null) {
      // Here the strategy is chosen by a direct map lookup on strategyKey, while isForbidden scans
      // all values with matches().
      RuleStrategy strategy = mSettingBean.ruleStrategies.get(mSettingBean.strategyKey);
      if (strategy != null) {
        return strategy;
      }
    }
    NegativeLogger.log("rule strategy is null, use creative id instead. this is not permit occur");
    // 此处 assertValue 取 creativeId 并且过期时间 3 小时
    RuleStrategy strategy = new RuleStrategy();
    strategy.strategyKey = mSettingBean.strategyKey;
    strategy.policyId = 4;
    strategy.effectiveTime = 10800000L;
    return strategy;
  }

  @Override
  public boolean isForbidden(String scene, String creativeId) {
    if (mSettingBean.ruleStrategies == null || mSettingBean.ruleStrategies.isEmpty()) {
      return false;
    }
    // Several strategies can match the key, and the first one whose asset value equals the given
    // id wins.
    for (RuleStrategy strategy : mSettingBean.ruleStrategies.values()) {
      if (!strategy.matches(mSettingBean.strategyKey)) {
        continue;
      }
      String assetValue = resolveAssetValue(strategy.policyId);
      // The second argument is compared with the resolved asset value, which is a creative id only
      // for policy 4 or the fallback.
      if (scene.equals(getScene()) && creativeId.equals(assetValue)) {
        NegativeLogger.log("命中规则：isForBiddenInConfig = true, rule name = " + getRuleName() + ", ruleStrategy = " + strategy);
        // The reason has the form "11-<policyId>-<strategyKey>", e.g. "11-3-k1". extraParams must
        // be non-null at this point.
        mSettingBean.extraParams.put("ad_forbid_reason", "11-" + strategy.policyId + "-" + strategy.strategyKey);
        return true;
      }
    }
    return false;
  }

  @Override
  public String getRuleKey() {
    return "rule_strategy";
  }

  @Override
  public String getIdentity() {
    // This returns null rather than inheriting ForbidRule's throwing version.
    return null;
  }

}
