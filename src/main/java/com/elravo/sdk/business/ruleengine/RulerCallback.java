/*
 * Receives the untyped result of an asynchronous rule evaluation.
 */
package com.elravo.sdk.business.ruleengine;

/**
 * 异步规则回调
 */
public interface RulerCallback {
    void onResult(Object result);
}
