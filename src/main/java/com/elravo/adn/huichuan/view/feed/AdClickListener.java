/*
 * Feed ad callbacks: clicks on ordinary or creative views with URL and type, the one-time
 * impression, and attach visibility.
 */
package com.elravo.adn.huichuan.view.feed;

import android.view.View;

import com.elravo.sdk.constant.AdClickType;

/**
 * 信息流广告的点击和曝光回调
 */
public interface AdClickListener {

    void onAdClicked(View view, String url, IFeedAd ad, AdClickType adClickType);

    void onAdCreativeClick(View view, String url, IFeedAd ad, AdClickType adClickType);

    void onAdShow(IFeedAd ad);

    void onAdViewVisibleChange(IFeedAd ad, View view);
}
