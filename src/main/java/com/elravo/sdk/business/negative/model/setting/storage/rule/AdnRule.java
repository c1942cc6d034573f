/*
 * Ad-network dimension of the negative rules: the cache key joins the scene key, the params' adnId
 * field, the current time in milliseconds and effectiveTime, while the identity comes from adnInfo
 * instead.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

import com.elravo.sdk.business.negative.constant.NegativeConstant;
import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeParams;

/**
 * adn sdk 维度的屏蔽规则
 */
public class AdnRule extends NegativeRule {

  public AdnRule(NegativeParams bean) {
    super(bean);
  }

  @Override
  public String getRuleName() {
    return NegativeConstant.RuleName.ADN;
  }

  @Override
  public String buildCacheKey() {
    // This uses the adnId field, whereas getIdentity reads adnInfo.getAdnId(), so the two values
    // come from different fields of the params.
    return (mSettingBean.adTask == null ? "" : mSettingBean.adTask.getRequestInfo().scene.getKey())
        + "-" + mSettingBean.adnId + "-" + System.currentTimeMillis() + "-" + mSettingBean.effectiveTime;
  }

  @Override
  public String getIdentity() {
    // With no adnInfo the rule has a null identity.
    if (mSettingBean.adnInfo == null) {
      return null;
    }
    return String.valueOf(mSettingBean.adnInfo.getAdnId());
  }

  @Override
  public String getRuleKey() {
    return "rule_adn";
  }
}
