/*
 * Handles package-added broadcasts to report installs of apps from clicked download ads. Packages
 * registered through watchInstall are held in a static map until their install arrives. On
 * install, the helper for each ad network is asked first. The registered ad info is reported only
 * when neither helper reported.
 */
package com.lannevel.union.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用安装广播：点击过的下载类广告的应用装好后上报安装（广点通、百度各自记着自己的，其余按点击时登记的上报）
 */
public class InstalledReceiver extends BroadcastReceiver {
    /**
     * Static, so registrations outlive any single receiver instance; a later registration for the
     * same package replaces the earlier one.
     */
    private static final Map<String, UnifiedAdInfo> watchedInstalls = new ConcurrentHashMap<>();

    public static void watchInstall(String packageName, UnifiedAdInfo adInfo) {
        if (!TextUtils.isEmpty(packageName) && adInfo != null) {
            watchedInstalls.put(packageName, adInfo);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        BLogger.d("UAD_LOG", "应用安装 " + packageName);
        // Removed before reporting, so each registration is used at most once, whichever path
        // reports.
        UnifiedAdInfo adInfo = watchedInstalls.remove(packageName);
        boolean reported = GdtAdHelper.handleAppInstalled(packageName);
        // The OR keeps the call on the left, so both helpers run even when the first one already
        // reported.
        reported = SspAdManager.reportInstallAd(packageName) || reported;
        if (!reported && adInfo != null) {
            AdEventReporter.reportInstalled(adInfo);
        }
    }
}
