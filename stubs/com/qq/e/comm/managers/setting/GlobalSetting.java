// Stand-in for the Tencent GDT (YLH) ad SDK: its global settings (what it may collect); kept as set.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSetting {
    private static boolean collectAppInstallStatus = true;
    private static final Map<String, Boolean> AGREED_PRIVACY_INFO = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> CONV_OPTIMIZE_INFO = new HashMap<String, Boolean>();

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        AGREED_PRIVACY_INFO.putAll(info);
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        CONV_OPTIMIZE_INFO.putAll(info);
    }
}
