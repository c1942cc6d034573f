package com.elravo.adn.base.web.js.jssdk.handler;

import com.elravo.adn.base.web.js.jssdk.IJsApiInterface;

/**
 * JS API 处理接口
 */
public interface JsApiHandler {

    boolean isSupported(String funName, String webViewLibVersion);

    String invoke(String action, String[] params, String callbackId, int seq, IJsApiInterface jsApi);
}
