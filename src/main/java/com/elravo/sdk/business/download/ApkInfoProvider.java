package com.elravo.sdk.business.download;

import com.elravo.api.DownloadApkInfo;

/**
 * 下载 APK 信息提供者接口。
 */
public interface ApkInfoProvider {

    /**
     * 获取 APK 的详细信息
     *
     * @param downloadId 下载任务 ID
     * @return APK 详细信息
     */
    DownloadApkInfo fetchApkInfo(String downloadId);
}
