package com.elravo.api;

import java.util.List;

/**
 * What a download ad tells about its app.
 */
public class DownloadApkInfo {
    public String appName;
    public String versionName;
    public String authorName;
    public String iconUrl;
    /**
     * 0 when the ad gives no size.
     */
    public long fileSize;
    public String permissionUrl;
    /**
     * Raw list: this class does not fix its element type.
     */
    public List permissionDescriptions;
    public String privacyAgreementUrl;
    public String functionDescUrl;
}
