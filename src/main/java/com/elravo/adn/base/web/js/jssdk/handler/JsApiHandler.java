/*
 * Contract for a JS API handler: it reports whether a method runs synchronously, executes it with
 * JSON params, window id, URL and a callback, and checks permission for a request.
 */
package com.elravo.adn.base.web.js.jssdk.handler;

import com.elravo.adn.base.web.js.jssdk.JsCallback;

import org.json.JSONObject;

/**
 * JS API 处理接口
 */
public interface JsApiHandler {

    boolean isSyncMethod(String method);

    String execute(String method, JSONObject params, int windowId, String url, JsCallback callback);

    boolean checkPermission(String method, String paramsJson, String requestId);
}
