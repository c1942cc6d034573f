/*
 * Adapter for interstitial ads (type 4). It forwards show and destroy to its InterstitialAdn and
 * always reports itself as video.
 */
package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.adn.InterstitialAdn;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.engine.AdRequest;

public class InterstitialAdnAdapter extends BaseAdnAdapter {

    protected InterstitialAdn interstitialAdn;

    public InterstitialAdnAdapter(AdnProduct adObject, InterstitialAdn adnInterstitial, AdRequest engine) {
        super(adObject, engine);
        this.interstitialAdn = adnInterstitial;
    }

    public void show() {
        this.interstitialAdn.show();
    }

    /**
     * The network object is destroyed first, then the base clears the listeners.
     */
    public void destroy() {
        this.interstitialAdn.destroy();
        super.destroy();
    }

    @Override
    public final int getAdType() {
        return 4;
    }

    @Override
    public boolean isVideo2() {
        return true;
    }
}
