/*
 * Immutable inputs for one rule evaluation: the slot key, the scene and the input JSON, which are
 * passed to each expression's evaluate call.
 */
package com.elravo.sdk.ruleengine;

import org.json.JSONObject;

/**
 * 规则执行上下文：一次规则计算的广告位、场景和输入
 */
public class Context2 {

    public final String slotKey;
    public final String scene;
    public final JSONObject input;

    public Context2(String slotKey, String scene, JSONObject input) {
        this.slotKey = slotKey;
        this.scene = scene;
        this.input = input;
    }
}
