/*
 * Holds one JSON config that text edits replace only when the new text parses as a JSON object.
 */
package com.elravo.sdk.dg.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调试面板中可编辑的一段 JSON 配置
 */
public class RequestBodyBean {

    private JSONObject json;

    public RequestBodyBean(JSONObject json) {
        // A null argument becomes an empty object, so json starts out non-null.
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * 编辑后的文本是合法 JSON 时替换原配置
     */
    public void setBody(String body) {
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            // 编辑中的不完整文本，保留上一次合法的配置
        }
    }
}
