// Stand-in for the Tencent GDT (YLH) ad SDK: the app facts of an app ad (NativeUnifiedADData.getAppMiitInfo).
package com.qq.e.ads.nativ;

public class NativeUnifiedADAppMiitInfo {
    private final String appName;

    NativeUnifiedADAppMiitInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
