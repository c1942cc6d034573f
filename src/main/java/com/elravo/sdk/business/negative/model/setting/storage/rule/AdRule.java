/*
 * Ad-source dimension of the negative rules: the rule's identity is the params' adSource, and its
 * cache key joins the scene key, adSource, the current time in milliseconds and effectiveTime with
 * dashes.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

import com.elravo.sdk.business.negative.constant.NegativeConstant;
import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeParams;

/**
 * 广告维度的屏蔽规则
 */
public class AdRule extends NegativeRule {


  public AdRule(NegativeParams bean) {
    super(bean);
  }

  @Override
  public String getRuleName() {
    return NegativeConstant.RuleName.AD;
  }

  @Override
  public String buildCacheKey() {
    // The scene part is empty when there is no adTask, and the timestamp makes each call produce a
    // distinct key, e.g. "-srcA-<now>-3600".
    return (mSettingBean.adTask == null ? "" : mSettingBean.adTask.getRequestInfo().scene.getKey())
        + "-" + mSettingBean.adSource + "-" + System.currentTimeMillis() + "-" + mSettingBean.effectiveTime;
  }

  @Override
  public String getIdentity() {
    return mSettingBean.adSource;
  }

  @Override
  public String getRuleKey() {
    return "rule_ad";
  }
}
