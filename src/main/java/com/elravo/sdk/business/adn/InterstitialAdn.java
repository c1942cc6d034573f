package com.elravo.sdk.business.adn;

/**
 * 渠道插屏广告的展示与销毁，由各渠道的 BaseAdn 子类实现
 */
public interface InterstitialAdn {

    /**
     * Takes no adapter, so each instance acts on one ad.
     */
    void show();

    void destroy();
}
