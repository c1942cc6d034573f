/*
 * Root of the negative rules. It holds the params bean that subclasses read; getScene returns the
 * ad task's scene key, or "" when there is no task, which is the same prefix each subclass's
 * buildCacheKey computes inline.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeParams;

/**
 * 同一个广告逻辑上不同条件的规则的屏蔽规则抽象
 */
public abstract class NegativeRule {

  protected NegativeParams mSettingBean;

  public NegativeRule(NegativeParams bean) {
    mSettingBean = bean;
  }

  public String getScene() {
    return mSettingBean.adTask == null ? "" : mSettingBean.adTask.getRequestInfo().scene.getKey();
  }

  public abstract String getRuleName();

  public abstract String getRuleKey();

  public abstract String buildCacheKey();

  public abstract String getIdentity();

}
