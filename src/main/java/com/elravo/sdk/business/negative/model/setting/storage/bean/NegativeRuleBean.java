/*
 * Plain holder for one rule id and policy, filled by NegativeManager.
 */
package com.elravo.sdk.business.negative.model.setting.storage.bean;

/**
 * 负反馈屏蔽规则（云控下发，按负反馈入口位置区分）
 */
public class NegativeRuleBean {

    public int ruleId;

    public int policy;
}
