/*
 * Copies six app fields from the ad content into a new DownloadApkInfo, mapping developer,
 * permission, privacy and functionDesc to the API's field names.
 */
package com.elravo.adn.huichuan.view.splash;

import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.api.DownloadApkInfo;

/**
 * 从汇川广告内容中取出下载类广告的应用信息（合规要素）
 */
public class ApkInfoParser {

    public static DownloadApkInfo parseApkInfo(AdData2 adContent) {
        DownloadApkInfo apkInfo = new DownloadApkInfo();
        // A null content still yields a new, non-null DownloadApkInfo whose fields keep their
        // defaults.
        if (adContent == null) {
            return apkInfo;
        }
        apkInfo.appName = adContent.appName;
        apkInfo.versionName = adContent.versionName;
        apkInfo.authorName = adContent.developer;
        apkInfo.permissionUrl = adContent.permission;
        apkInfo.privacyAgreementUrl = adContent.privacy;
        apkInfo.functionDescUrl = adContent.functionDesc;
        return apkInfo;
    }
}
