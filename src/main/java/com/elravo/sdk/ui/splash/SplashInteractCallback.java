/*
 * Callbacks that the splash interactive view uses to report to, and read from, the channel's
 * splash ad.
 */
package com.elravo.sdk.ui.splash;

import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.Map;

/**
 * 开屏互动视图回调给渠道开屏广告
 */
public interface SplashInteractCallback {

    void onReportShow();

    AdnInfo getAdnInfo();

    Map<String, String> getTrackParams();

    void onContainerAct();

    void onContainerUp();
}
