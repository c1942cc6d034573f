/*
 * Catch-all dimension of the negative rules: the identity and the middle segment of the cache key
 * are both the fixed "rule_all", so every AllRule instance reports the same identity.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

import com.elravo.sdk.business.negative.constant.NegativeConstant;
import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeParams;

/**
 * 全部维度的屏蔽规则
 */
public class AllRule extends NegativeRule {

  public AllRule(NegativeParams bean) {
    super(bean);
  }

  @Override
  public String getRuleName() {
    return NegativeConstant.RuleName.ALL;
  }

  @Override
  public String buildCacheKey() {
    // Example key with no adTask: "-rule_all-<now>-<effectiveTime>". The timestamp makes repeated
    // calls differ.
    return (mSettingBean.adTask == null ? "" : mSettingBean.adTask.getRequestInfo().scene.getKey()) + "-" + getRuleKey()
        + "-" + System.currentTimeMillis() + "-" + mSettingBean.effectiveTime;
  }

  @Override
  public String getRuleKey() {
    return "rule_all";
  }

  @Override
  public String getIdentity() {
    return getRuleKey();
  }

}
