package com.elravo.adn.base.web.js.jssdk.handler;

/**
 * Makes the handler for the JS APIs it was registered under.
 */
public interface JsApiHandlerFactory {

    /**
     * Called once per JS call, so each call gets a new handler.
     */
    JsApiHandler createHandler();
}
