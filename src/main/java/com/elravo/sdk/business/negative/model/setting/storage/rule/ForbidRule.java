/*
 * Base for rules that decide matches themselves through isForbidden(scene, uniqueId); calling
 * getIdentity throws UnsupportedOperationException unless a subclass overrides it.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeParams;

/**
 * 同一个广告下面的不同 rule 的抽象
 */
public abstract class ForbidRule extends NegativeRule {

  public ForbidRule(NegativeParams bean) {
    super(bean);
  }

  public abstract boolean isForbidden(String scene, String uniqueId);

  @Override
  public String getIdentity() {
    throw new UnsupportedOperationException();
  }


}
