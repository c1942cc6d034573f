/*
 * Adapter for view-based ads (type 2). It exposes the ViewAdn's ad view and alternate view and
 * destroys the ViewAdn before the base cleanup.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.View;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.ViewAdn;
import com.elravo.sdk.business.engine.AdRequest;

public class ViewAdnAdapter extends BaseAdnAdapter {

    protected ViewAdn adnHandler;

    public ViewAdnAdapter(AdnProduct adObject, ViewAdn adnHandler, AdRequest engine) {
        super(adObject, engine);
        this.adnHandler = adnHandler;
    }

    public void destroy() {
        this.adnHandler.destroy();
        super.destroy();
    }

    /**
     * Each call fetches the view from the ViewAdn; this adapter keeps no view reference.
     */
    public View getView() {
        return this.adnHandler.getAdView();
    }

    public View getAlternateView() {
        return this.adnHandler.getAlternateView();
    }

    @Override
    public final int getAdType() {
        return 2;
    }
}
