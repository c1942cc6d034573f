/*
 * Supplies template rendering through IDynamicRenderService. init stores the context statically
 * and keeps the bridge, template matching picks from server JSON, and image layouts are built on
 * the stored context. init must run before createAdImageLayout, or the layout gets a null context.
 */
package com.elravo.sdk.business.render;

import android.content.Context;
import android.view.ViewGroup;

import com.elravo.api.IDynamicRenderService;
import com.elravo.api.INativeAdImageLayout;
import com.elravo.api.SdkRenderRequestInfo;
import com.elravo.sdk.business.render.view.ImageLayoutView;
import com.elravo.sdk.service.DynamicRenderBridge;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态模板渲染服务，ServiceBootstrap 按类名加载
 */
public class DynamicRenderService implements IDynamicRenderService {

    /**
     * Static so getContext can serve code that holds no service instance; the latest init call
     * wins.
     */
    private static Context sContext;
    private DynamicRenderBridge bridge;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void init(Context context, DynamicRenderBridge bridge) {
        sContext = context;
        this.bridge = bridge;
    }

    /**
     * 广告位下发的展示模板中，第一个 create_type 与素材一致的模板
     */
    @Override
    public JSONObject findMatchTemplate(JSONArray templates, int createType) {
        if (templates == null) {
            return null;
        }
        for (int i = 0; i < templates.length(); i++) {
            JSONObject template = templates.optJSONObject(i);
            // A template without create_type reads as -1, so it matches only when createType is
            // itself -1; the loop returns the first match in array order.
            if (template != null && template.optInt("create_type", -1) == createType) {
                return template;
            }
        }
        return null;
    }

    @Override
    public INativeAdImageLayout createAdImageLayout(SdkRenderRequestInfo requestInfo) {
        return new ImageLayoutView(sContext, requestInfo.images, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
