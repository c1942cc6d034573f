/*
 * Lazily builds one process-wide config holding the app's version code and channel. Both accessors
 * are synchronized, so the first caller builds it and every later caller gets that same object.
 */
package com.appbox.baseutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.g.is.ChannelUtils;

public class GlobalConfig {
    private static GlobalConfig instance;
    private SdkConfig sdkConfig;

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    // what the SDKs and the update check are told of this app: its version and channel
    public synchronized SdkConfig getSdkConfig() {
        // Built only once: if the package lookup fails, the error is only logged and versionCode
        // stays 0 in the config that is cached.
        if (sdkConfig == null) {
            Context context = UserProfile.getContext();
            SdkConfig config = new SdkConfig();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                config.versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.log("GlobalConfig", "getPackageInfo: " + e);
            }
            config.channel = ChannelUtils.getChannel(context);
            sdkConfig = config;
        }
        return sdkConfig;
    }

    public static class SdkConfig {
        public int versionCode;
        public String channel;
    }
}
