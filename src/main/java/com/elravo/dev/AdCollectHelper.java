/*
 * Debug info collection is on exactly when SDK debug mode is on.
 */
package com.elravo.dev;

import com.elravo.api.SdkDebugEnvoy;

/**
 * 广告调试信息收集开关：跟随 SDK 调试模式
 */
public class AdCollectHelper {

    public static boolean isEnabled() {
        return SdkDebugEnvoy.getInstance().isDebugEnable();
    }
}
