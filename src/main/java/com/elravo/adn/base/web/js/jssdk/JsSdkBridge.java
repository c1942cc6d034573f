/*
 * Runs each page call through checks in order: API access, handler lookup, params parsing, then
 * the handler's permission check and the manager's execute check. The first check that fails sends
 * an error status through the host's sendCallback, and invoke returns an empty string. Sync APIs
 * run at once on the thread invoke is called on; async ones, and every result sent back, go
 * through the manager's post.
 */
package com.elravo.adn.base.web.js.jssdk;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elravo.adn.base.web.js.jssdk.handler.JsApiHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a page's JS calls: {@code NoahJsSdk.invoke(method, paramsJson, callbackId)}. The call goes to the handler
 * registered for the API name; its result comes back through {@link IJsApiInterface#sendCallback}.
 */
public class JsSdkBridge {

    public static final String JS_INTERFACE_NAME = "NoahJsSdk";

    private final JsApiManager manager;
    private final IJsApiInterface api;
    private final int windowId;

    JsSdkBridge(JsApiManager manager, IJsApiInterface api, int windowId) {
        this.manager = manager;
        this.api = api;
        this.windowId = windowId;
    }

    /**
     * @return the result of a sync API, "" for an async one (its result goes to the callback)
     */
    @JavascriptInterface
    public String invoke(final String method, final String paramsJson, final String callbackId) {
        if (!manager.checkAccess(method)) {
            sendResult(callbackId, new JsResult(JsResult.Status.UNKNOWN_ERROR, "no access: " + method));
            return "";
        }
        final JsApiHandler handler = manager.createHandler(method);
        if (handler == null) {
            sendResult(callbackId, new JsResult(JsResult.Status.UNKNOWN_ERROR, "unsupported: " + method));
            return "";
        }
        final JSONObject params;
        try {
            // Null or empty params become an empty object, so a handler always gets a JSONObject;
            // malformed JSON ends the call with INVALID_PARAM.
            params = TextUtils.isEmpty(paramsJson) ? new JSONObject() : new JSONObject(paramsJson);
        } catch (JSONException e) {
            sendResult(callbackId, new JsResult(JsResult.Status.INVALID_PARAM, "invalid params"));
            return "";
        }
        // The handler's own check runs first; the manager's execute check is reached only when the
        // handler allows the call.
        if (!handler.checkPermission(method, paramsJson, callbackId)
                || !manager.checkExecute(method, paramsJson, callbackId)) {
            sendResult(callbackId, new JsResult(JsResult.Status.UNKNOWN_ERROR, "no permission: " + method));
            return "";
        }
        final String url = api.getCallerUrl();
        final JsCallback callback = new JsCallback() {
            @Override
            public void sendResult(JsResult result) {
                JsSdkBridge.this.sendResult(callbackId, result);
            }
        };
        if (handler.isSyncMethod(method)) {
            // Skips the executor: the handler's returned string becomes invoke's return value
            // directly.
            return handler.execute(method, params, windowId, url, callback);
        }
        // 异步 API 在 UI 线程执行（如复制到剪贴板后的 Toast）
        manager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.execute(method, params, windowId, url, callback);
                } catch (Exception e) {
                    // An exception from an async handler becomes UNKNOWN_ERROR; a null message is
                    // sent as the text "null".
                    sendResult(callbackId, new JsResult(JsResult.Status.UNKNOWN_ERROR, String.valueOf(e.getMessage())));
                }
            }
        });
        return "";
    }

    private void sendResult(final String callbackId, final JsResult result) {
        manager.post(new Runnable() {
            @Override
            public void run() {
                // The page gets the status as the enum's ordinal, so OK is 0, INVALID_PARAM 1 and
                // UNKNOWN_ERROR 2; reordering JsResult.Status changes these numbers. With no
                // executor set, the manager runs this inline.
                api.sendCallback(callbackId, result.getStatus().ordinal(), result.getData(), windowId);
            }
        });
    }
}
