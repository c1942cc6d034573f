/*
 * Shared state and behaviour for every wrapped ad: network source, ad info and creation time.
 * isValid combines an age limit taken from the ad info with the isAdValid hook that subclasses
 * override. getCacheTime reports the ad's age in seconds. reportClick and reportShowError give
 * subclasses common reporting for clicks, app download starts and show errors.
 */
package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionBaseAd;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;

/**
 * 各类广告共有的部分：广告信息、价格、缓存时长和有效期，展示时的点击与出错上报
 */
public abstract class UnionBaseAdImpl implements UnionBaseAd {
    /**
     * Set when the object is built; both the age limit in isValid and getCacheTime count from it.
     */
    public long createTime = System.currentTimeMillis();
    final String source;
    UnifiedAdInfo adInfo;
    /**
     * Per-instance guard, so download start and the install listener happen only on the first
     * click.
     */
    private boolean clicked;

    UnionBaseAdImpl(String source) {
        this.source = source;
    }

    // 上报点击；应用广告第一次点击时上报开始下载，并按网络监听安装
    void reportClick() {
        AdEventReporter.reportClick(adInfo);
        // With null adInfo only the click is reported; non-app ads never set clicked.
        if (adInfo != null && adInfo.isApp && !clicked) {
            clicked = true;
            AdEventReporter.reportDownloadStart(adInfo);
            // Sources other than "tt", "ks" and "ssp" get no install listener.
            if ("tt".equals(source)) {
                TtAdLoader.addInstallListener(adInfo.packageName, adInfo);
            } else if ("ks".equals(source)) {
                KsAdAdapter.addInstallListener(adInfo.packageName, adInfo);
            } else if ("ssp".equals(source)) {
                SspAdManager.addInstallListener(adInfo.packageName, adInfo);
            }
        }
    }

    // 展示或播放出错
    void reportShowError(String message) {
        // With null adInfo the error is reported against slot id 0.
        AdEventReporter.reportAdError(adInfo == null ? 0 : adInfo.slotId, source, 60009, message);
    }

    // 有效期内网络侧的广告对象是否还能展示
    boolean isAdValid() {
        return true;
    }

    @Override
    public UnifiedAdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public void setAdInfo(UnifiedAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.cpm : "0";
    }

    @Override
    public String getCacheTime() {
        // Whole seconds, truncated: an ad created 125 400 ms ago reports "125".
        return (System.currentTimeMillis() - createTime) / 1000 + "";
    }

    @Override
    public String getWfSort() {
        return adInfo != null ? adInfo.wfSort : "";
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String source() {
        return adInfo != null ? adInfo.source : null;
    }

    @Override
    public boolean isValid() {
        // The default limit is 20 minutes (1 200 000 ms), used when adInfo is null or its
        // validTime is not positive. With the default, an ad exactly 1 200 000 ms old is already
        // invalid because the test is >=.
        long validTime = 20 * 60 * 1000;
        if (adInfo != null && adInfo.validTime > 0) {
            validTime = adInfo.validTime;
        }
        if (System.currentTimeMillis() - createTime >= validTime) {
            return false;
        }
        // The subclass check runs only for ads still inside the time limit.
        return isAdValid();
    }
}
