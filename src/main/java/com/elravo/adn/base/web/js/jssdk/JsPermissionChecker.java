package com.elravo.adn.base.web.js.jssdk;

/**
 * Decides whether a page may call a JS API.
 */
public interface JsPermissionChecker {

    /**
     * Checked first, before a handler is made. The execute check comes after the parameters parse.
     */
    boolean checkAccess(String method);

    boolean checkExecute(String methodName, String paramsJson, String requestId);

    boolean checkPermission(String method, String paramsJson, String requestId);
}
