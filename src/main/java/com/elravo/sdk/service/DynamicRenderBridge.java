/*
 * Holds the single bridge instance, created when the class loads; getInstance returns it and the
 * private constructor allows no other instance.
 */
package com.elravo.sdk.service;

/**
 * SDK 交给动态渲染插件的桥接对象（插件通过它回到宿主 SDK）
 */
public class DynamicRenderBridge {

    private static final DynamicRenderBridge INSTANCE = new DynamicRenderBridge();

    private DynamicRenderBridge() {
    }

    public static DynamicRenderBridge getInstance() {
        return INSTANCE;
    }
}
