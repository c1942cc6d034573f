package com.lannevel.union.sdk.ui;

/**
 * 快手Draw视频广告的视图：快手SDK自己渲染（KsDrawAd.getDrawView），没有需要查找的子视图
 */
public class KSDrawVideoAdViewHolder {
}
