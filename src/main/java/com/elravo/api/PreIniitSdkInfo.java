package com.elravo.api;

import android.content.Context;

/**
 * What a third-party ADN SDK is initialised with before its first load.
 */
public class PreIniitSdkInfo {
    /**
     * Identifies the ADN SDK being set up.
     */
    public int sdkId;
    public String sdkName;
    public Context context;
    public String appId;
    public String appName;
    public boolean useLocation;
    public String dataSetting;
    public String extraDataString;
}
