/*
 * Read-only view of one ad: the ADN config it belongs to, whether it is a bidding ad, and its
 * product data.
 */
package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;

/**
 * 一个广告的适配器：所属 ADN 配置、是否竞价广告及广告数据
 */
public interface AdAdapter {

    AdnInfo getAdnInfo();

    boolean isBiddingAd();

    AdnProduct getAdObject();
}
