/*
 * Sets up, once per process, the native side that web pages use to call into the app through the
 * JS SDK. The lazily created singleton's constructor installs a permission checker and a thread
 * executor on the shared JsApiManager. It then registers one handler factory for a fixed list of
 * method names. Pages get a bridge by passing their API object to registerApi, which asks the
 * manager for a bridge keyed by that object's hash code. Since registerApi is an instance method,
 * setup has always finished before any bridge is created.
 */
package com.elravo.adn.huichuan.js;

import com.elravo.adn.base.web.js.jssdk.IJsApiInterface;
import com.elravo.adn.base.web.js.jssdk.JsApiManager;
import com.elravo.adn.base.web.js.jssdk.JsPermissionChecker;
import com.elravo.adn.base.web.js.jssdk.JsSdkBridge;
import com.elravo.adn.base.web.js.jssdk.JsThreadExecutor;
import com.elravo.adn.base.web.js.jssdk.handler.JsApiHandler;
import com.elravo.adn.base.web.js.jssdk.handler.JsApiHandlerFactory;
import com.elravo.baseutil.ThreadUtil;

public class JsApiBridge {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the singleton, only on
     * the first getInstance call, and class loading makes that thread-safe without locks.
     */
    private static class InstanceHolder {
        private static final JsApiBridge instance = new JsApiBridge();
    }

    public static JsApiBridge getInstance() {
        return InstanceHolder.instance;
    }

    private JsApiBridge() {
        JsApiManager.getInstance().setPermissionChecker(new JsPermissionChecker() {
            @Override
            public boolean checkAccess(String method) {
                return true;
            }

            @Override
            public boolean checkExecute(String methodName, String paramsJson, String requestId) {
                return true;
            }
            @Override
            public boolean checkPermission(String method, String paramsJson, String requestId) {
                return true;
            }
        });

        // Routes the manager's scheduling through ThreadUtil: execute goes straight to
        // ThreadUtil.execute, while post and postDelayed forward with the fixed first arguments
        // shown.
        JsApiManager.getInstance().setThreadExecutor(new JsThreadExecutor() {

            @Override
            public void execute(Runnable runnable) {
                ThreadUtil.execute(runnable);
            }

            @Override
            public void post(Runnable runnable) {
                ThreadUtil.post(2, runnable);
            }

            @Override
            public void postDelayed(Runnable runnable, long delayMs) {
                ThreadUtil.postDelayed(0, runnable, delayMs);
            }
        });
        registerHandlers();
    }

    public JsSdkBridge registerApi(final IJsApiInterface api) {
        // The key is api.hashCode(), so a null api throws NullPointerException here.
        return JsApiManager.getInstance().createBridge(api, api.hashCode());
    }

    private void registerHandlers() {
        final String[] methods = {
                "biz.share",
                "base.copyToClipboard",
                "account.getLoginMaskPhone",
                "account.getPhoneLoginToken",
                "noah.notifyPhoneCommit",
                "biz.isSupportUCLink",
                "biz.ucparams",
                "biz.triggerSendBottomMarginUpdateEvent",
                "noah.subscribeApp",
        };
        // Every listed name maps to the same factory, which builds a new JsBizApiHandler on each
        // createHandler call; any name added here must also be matched in that handler's execute,
        // which otherwise sends no reply.
        JsApiManager.getInstance().registerHandler(methods, new JsApiHandlerFactory() {
            @Override
            public JsApiHandler createHandler() {
                return new JsBizApiHandler();
            }
        });
    }
}
