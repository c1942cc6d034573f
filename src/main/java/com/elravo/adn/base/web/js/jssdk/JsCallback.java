package com.elravo.adn.base.web.js.jssdk;

/**
 * Sends a JS API's result back to the page.
 */
public interface JsCallback {

    /**
     * In the bridge, each result is posted through JsApiManager.post.
     */
    void sendResult(JsResult result);
}
