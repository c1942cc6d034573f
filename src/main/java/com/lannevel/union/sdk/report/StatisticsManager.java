/*
 * Forwards impression and click events to AdEventReporter, but only when the report flag is set
 * and the ad info is present.
 */
package com.lannevel.union.sdk.report;

import android.content.Context;

import com.lannevel.union.sdk.ad.UnifiedAdInfo;

/**
 * 自渲染与模板广告的曝光、点击统计，交给 AdEventReporter 上报
 */
public final class StatisticsManager {

    /**
     * @param report 是否上报（聚合侧自己渲染的广告为 true）
     */
    public void onAdViewed(Context context, UnifiedAdInfo adInfo, boolean report) {
        if (report && adInfo != null) {
            AdEventReporter.reportImpress(adInfo);
        }
    }

    public void onAdClicked(Context context, UnifiedAdInfo adInfo, boolean report) {
        if (report && adInfo != null) {
            AdEventReporter.reportClick(adInfo);
        }
    }
}
