/*
 * Reports whether the SDK instance exists, is not marked uninitialized and has finished init, and
 * lets callers register a callback for that moment.
 */
package com.elravo.sdk.remote;

import com.elravo.api.InitCallback;
import com.elravo.sdk.business.engine.AdSdkBase;

/**
 * 远程加载的 Noah SDK 的初始化状态
 */
public class RemoteNoahSdk {

    public static boolean isInitialized() {
        AdSdkBase sdk = AdSdkBase.getInstance();
        return sdk != null && !AdSdkBase.isUninitialized() && sdk.isInitFinish();
    }

    /**
     * 已初始化时立即回调成功，否则交给 SDK 上下文在初始化结束时回调
     */
    public static void addInitCallback(InitCallback callback) {
        if (callback == null) {
            return;
        }
        if (isInitialized()) {
            callback.success();
            return;
        }
        AdSdkBase sdk = AdSdkBase.getInstance();
        if (sdk != null) {
            // The callback is handed to the SDK instance, which calls it when initialization ends.
            sdk.setInitCallback(callback);
        } else {
            // With no SDK instance there is nothing to wait on, so the callback fails at once with
            // code -1.
            callback.fail(-1, "sdk not created");
        }
    }
}
