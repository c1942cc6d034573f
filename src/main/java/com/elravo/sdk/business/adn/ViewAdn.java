package com.elravo.sdk.business.adn;

import android.view.View;

/**
 * 渠道以 View 形式交付的广告(如 Banner)，由各渠道的 BaseAdn 子类实现
 */
public interface ViewAdn {

    /**
     * The view the host adds to its layout.
     */
    View getAdView();

    View getAlternateView();

    void destroy();
}
