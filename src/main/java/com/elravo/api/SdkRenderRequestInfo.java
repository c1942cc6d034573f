/*
 * Plain holder whose public fields the caller fills before a render; nothing here checks or
 * defaults them.
 */
package com.elravo.api;

import com.elravo.common.INativeAssets;
import com.elravo.common.Image;

import java.util.List;

/**
 * 一次模板渲染请求：广告素材、模板和渲染参数
 */
public class SdkRenderRequestInfo {
    public String slotKey;
    public int createType;
    public int templateId;
    public List<Image> images;
    public INativeAssets assets;
    public RequestInfo adRequestInfo;
    public AdRenderParam renderParam;
    public boolean enableMarginWrapper;
}
