/*
 * Supplies a JsApiHandler through a single getHandler accessor.
 */
package com.elravo.adn.base.web.js.jssdk.handler;

public interface JsApiHandlerProvider {

    JsApiHandler getHandler();
}
