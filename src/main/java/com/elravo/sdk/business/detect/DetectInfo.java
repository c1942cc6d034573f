/*
 * Holds a splash ad view's width and height in pixels, fixed once built.
 */
package com.elravo.sdk.business.detect;

/**
 * 开屏广告 View 的实际展示区域(px)，由渠道给出或按 View 量出
 */
public class DetectInfo {
    public final int width;
    public final int height;

    public DetectInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
