/*
 * A RequestBodyBean built from a JSONObject, with nothing added.
 */
package com.elravo.sdk.dg.bean;

import org.json.JSONObject;

/**
 * 全局配置
 */
public class GlobalConfigBean extends RequestBodyBean {

    public GlobalConfigBean(JSONObject json) {
        super(json);
    }
}
