/*
 * init hands the service a context and a bridge. The service then picks a template from a JSON
 * array by create type and builds image layouts for render requests.
 */
package com.elravo.api;

import android.content.Context;

import com.elravo.sdk.service.DynamicRenderBridge;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态模板渲染服务（由插件 dynamic_render 提供实现）
 */
public interface IDynamicRenderService {

    void init(Context context, DynamicRenderBridge bridge);

    /**
     * Returns the one template object of the array that matches the create type.
     */
    JSONObject findMatchTemplate(JSONArray templates, int createType);

    INativeAdImageLayout createAdImageLayout(SdkRenderRequestInfo requestInfo);
}
