// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the API level of this OpenSDK, which the app reports.
package com.tencent.mm.opensdk.constants;

public final class Build {
    public static final int SDK_INT = 1;
}
