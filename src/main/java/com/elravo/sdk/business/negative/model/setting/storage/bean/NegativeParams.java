/*
 * Holds the inputs for one negative feedback action: the request and ADN behind the ad, the ad's
 * identifiers, and the block strategies it may hit, keyed by strategy key.
 */
package com.elravo.sdk.business.negative.model.setting.storage.bean;

import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次负反馈的参数：被反馈的广告及其命中的屏蔽策略
 */
public class NegativeParams {

    public AdRequest adTask;

    public AdnInfo adnInfo;

    public int adnId;

    public String adSource;

    public String assetId;

    public String creativeId;

    public String assetFilterInfo;

    /** 屏蔽生效时长，毫秒 **/
    public long effectiveTime;

    public String strategyKey;

    /** 策略 key 到策略 **/
    public Map<String, RuleStrategy> ruleStrategies;

    /**
     * Starts as an empty map, so callers can add entries without a null check.
     */
    public Map<String, String> extraParams = new HashMap<>();
}
