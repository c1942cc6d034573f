/*
 * Adapter for splash ads (type 3). It forwards show and destroy to its SplashAdn, tearing down the
 * network object before the base clears listeners.
 */
package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.adn.SplashAdn;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.engine.AdRequest;

public class SplashAdnAdapter extends BaseAdnAdapter {

    protected SplashAdn splashAdn;

    public SplashAdnAdapter(AdnProduct adObject, SplashAdn adnSplash, AdRequest engine) {
        super(adObject, engine);
        this.splashAdn = adnSplash;
    }

    public void destroy() {
        this.splashAdn.destroy();
        super.destroy();
    }

    public void show() {
        this.splashAdn.show();
    }

    @Override
    public final int getAdType() {
        return 3;
    }
}
