package com.elravo.sdk.business.ruleengine;

/**
 * 异步规则评估的超时数据，由调用方传入规则引擎服务
 */
public class FetchAdTimeoutData {
}
