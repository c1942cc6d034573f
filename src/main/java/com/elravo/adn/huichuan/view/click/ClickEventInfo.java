package com.elravo.adn.huichuan.view.click;

import com.elravo.adn.huichuan.feedback.Renderer;
import com.elravo.adn.huichuan.view.AdViewUtils;

/**
 * 点击反馈携带的点击信息
 */
public class ClickEventInfo extends AdViewUtils.ClickParams implements Renderer {
}
