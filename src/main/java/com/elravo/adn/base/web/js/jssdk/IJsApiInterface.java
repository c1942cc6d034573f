package com.elravo.adn.base.web.js.jssdk;

import org.json.JSONObject;

/**
 * The web view side of the JS SDK: what the bridge needs from the page's host.
 */
public interface IJsApiInterface {

    /**
     * The page URL that handlers receive with each call.
     */
    String getCallerUrl();

    void injectJsSdkBridge(String script);

    void sendEvent(String eventName, JSONObject object);

    /**
     * status is the ordinal of JsResult.Status, so OK arrives as 0.
     */
    void sendCallback(String callbackId, int status, String data, int windowId);

    void sendCallback(String js);
}
