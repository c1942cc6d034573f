package com.elravo.sdk.business.negative.model.setting.storage.bean;

import com.elravo.baseutil.StringUtil;

/**
 * 负反馈屏蔽策略：policyId 1 按 ADN，2 按素材过滤信息，3 按素材 id，4 按创意 id
 */
public class RuleStrategy {

    public String strategyKey;

    public int policyId;

    /** 屏蔽生效时长，毫秒 **/
    public long effectiveTime;

    /**
     * Matches on strategyKey alone; policyId and effectiveTime play no part.
     */
    public boolean matches(String key) {
        return StringUtil.equals(strategyKey, key);
    }
}
