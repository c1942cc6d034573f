/*
 * Splash ad facade that hands the caller's container to a SplashSensorAdapter for display.
 */
package com.elravo.sdk.business.ad;

import android.view.ViewGroup;

import com.elravo.api.BaseAd;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.SplashSensorAdapter;

/**
 * 开屏广告
 */
public class BaseSplashAd extends BaseAd {

    public BaseSplashAd(BaseAdnAdapter mSplashSensorAdapter) {
        super(mSplashSensorAdapter);
    }

    public void showSplashAd(ViewGroup container) {
        // With any other adapter type the call does nothing, with no log or error.
        if (mAdapter instanceof SplashSensorAdapter) {
            ((SplashSensorAdapter) mAdapter).show(container);
        }
    }
}
