/*
 * A RequestBodyBean built from a JSONObject, with nothing added.
 */
package com.elravo.sdk.dg.bean;

import org.json.JSONObject;

/**
 * 聚合请求体
 */
public class MediationRequestBean extends RequestBodyBean {

    public MediationRequestBean(JSONObject json) {
        super(json);
    }
}
