/*
 * Interstitial wrapper whose show call goes straight to the adapter, which must be an
 * InterstitialAdnAdapter or the cast fails.
 */
package com.elravo.sdk.business.ad;

import com.elravo.api.BaseAd;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.InterstitialAdnAdapter;

public class InterstitialAd extends BaseAd {

    private static final String TAG = "BaseInterstitialAd";

    public InterstitialAd(BaseAdnAdapter mAdapter) {
        super(mAdapter);
    }

    public void show() {
        ((InterstitialAdnAdapter) mAdapter).show();
    }
}
