package org.cocos2dx.javascript.box.utils;

import android.app.Activity;

import com.appbox.baseutils.GlobalConfig;

import device.identity.ProbeRegistry;

// The safe (anti-fraud) SDK: its Java side is device.identity, whose probes the SDK's native part calls by code
public class TTSafeSDKUtils {

    /**
     * Only registers the probes; the activity and sdkConfig are not read.
     */
    public static void initSafeSDK(Activity activity, GlobalConfig.SdkConfig sdkConfig) {
        ProbeRegistry.registerProbes();
    }
}
