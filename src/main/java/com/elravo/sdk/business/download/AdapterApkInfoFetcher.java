/*
 * Builds a DownloadApkInfo synchronously by copying each field from an ApkInfoSource and passes it
 * to the base fetcher's result path. The base class's threading and one-shot callback handling
 * therefore apply unchanged.
 */
package com.elravo.sdk.business.download;

import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

/**
 * 广告适配器 APK 信息获取器。
 *
 * 通过 ApkInfoSource 接口获取各个字段，组装为 DownloadApkInfo 后上报结果。
 *
 */
public class AdapterApkInfoFetcher extends ApkInfoFetcher {
    /**
     * APK 信息数据源接口。
     * 由 adapter 或其他类实现，提供 APK 信息的各个字段。
     */
    public interface ApkInfoSource {
        String getAppName();
        String getVersionName();
        String getAuthorName();
        String getIconUrl();
        String getPrivacyAgreementUrl();
        long getFileSize();
        String getPermissionUrl();
        String getFunctionDescUrl();
    }

    /**
     * Must be non-null, since doFetch reads it without a check.
     */
    private ApkInfoSource source;

    /**
     * @param adRequest 广告请求上下文
     * @param adapter   对应的广告适配器
     * @param source    APK 信息数据源
     */
    public AdapterApkInfoFetcher(AdRequest adRequest, BaseAdnAdapter adapter, ApkInfoSource source) {
        super(adRequest, adapter);
        this.source = source;
    }

    /**
     * Runs on a pool thread for async starts, or on the caller's thread for restartFetch. The
     * object passed on is never null, so this subclass never triggers the null-result report.
     */
    @Override
    protected void doFetch() {
        DownloadApkInfo apkInfo = new DownloadApkInfo();
        apkInfo.appName = source.getAppName();
        apkInfo.versionName = source.getVersionName();
        apkInfo.authorName = source.getAuthorName();
        apkInfo.iconUrl = source.getIconUrl();
        apkInfo.privacyAgreementUrl = source.getPrivacyAgreementUrl();
        apkInfo.fileSize = source.getFileSize();
        apkInfo.permissionUrl = source.getPermissionUrl();
        apkInfo.functionDescUrl = source.getFunctionDescUrl();

        // 上报结果
        super.onFetchResult(apkInfo);
    }

}
