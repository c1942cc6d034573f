package com.elravo.adn.base.web.js.jssdk;

import android.webkit.WebView;

import com.elravo.adn.base.web.js.jssdk.handler.JsApiHandler;
import com.elravo.adn.base.web.js.jssdk.handler.JsApiHandlerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the JS API handlers by API name, the permission checker and the thread executor, and makes the bridge a
 * page's JS calls.
 */
public class JsApiManager {

    private static final JsApiManager INSTANCE = new JsApiManager();

    /**
     * A concurrent map, because bridges look handlers up on the WebView's JS thread while
     * registration can happen elsewhere.
     */
    private final Map<String, JsApiHandlerFactory> factories = new ConcurrentHashMap<>();
    private volatile JsPermissionChecker permissionChecker;
    private volatile JsThreadExecutor threadExecutor;

    private JsApiManager() {
    }

    public static JsApiManager getInstance() {
        return INSTANCE;
    }

    public void setPermissionChecker(JsPermissionChecker checker) {
        // A null checker lets every check pass.
        permissionChecker = checker;
    }

    public void setThreadExecutor(JsThreadExecutor executor) {
        threadExecutor = executor;
    }

    public void registerHandler(String[] methods, JsApiHandlerFactory factory) {
        for (String method : methods) {
            // A later registration under the same name replaces the earlier factory.
            factories.put(method, factory);
        }
    }

    /**
     * @return a handler for the API, or null when none is registered under its name
     */
    public JsApiHandler createHandler(String method) {
        // ConcurrentHashMap rejects null keys, so a null method is checked before get.
        JsApiHandlerFactory factory = method != null ? factories.get(method) : null;
        // A new handler is made for every call.
        return factory != null ? factory.createHandler() : null;
    }

    /**
     * Makes the bridge for a web view; a WebView gets it added as its JavaScript interface.
     */
    public JsSdkBridge createBridge(IJsApiInterface api, int windowId) {
        JsSdkBridge bridge = new JsSdkBridge(this, api, windowId);
        if (api instanceof WebView) {
            ((WebView) api).addJavascriptInterface(bridge, JsSdkBridge.JS_INTERFACE_NAME);
        }
        return bridge;
    }

    public boolean checkAccess(String method) {
        // Read once into a local so that a concurrent setter cannot change it between the null
        // check and the call.
        JsPermissionChecker checker = permissionChecker;
        return checker == null || checker.checkAccess(method);
    }

    public boolean checkExecute(String method, String paramsJson, String requestId) {
        JsPermissionChecker checker = permissionChecker;
        return checker == null || checker.checkExecute(method, paramsJson, requestId);
    }

    public boolean checkPermission(String method, String paramsJson, String requestId) {
        JsPermissionChecker checker = permissionChecker;
        return checker == null || checker.checkPermission(method, paramsJson, requestId);
    }

    /**
     * With no executor, the runnable runs at once on the calling thread, which for a bridge call
     * is the WebView's JS thread.
     */
    void post(Runnable runnable) {
        JsThreadExecutor executor = threadExecutor;
        if (executor != null) {
            executor.post(runnable);
        } else {
            runnable.run();
        }
    }
}
