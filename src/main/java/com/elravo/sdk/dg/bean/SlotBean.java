/*
 * Slot config: the parent's editable JSON holder with nothing added.
 */
package com.elravo.sdk.dg.bean;

import org.json.JSONObject;

/**
 * 单个广告位的配置
 */
public class SlotBean extends RequestBodyBean {

    public SlotBean(JSONObject json) {
        super(json);
    }
}
