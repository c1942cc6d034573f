/*
 * Adapter for draw-format ads (type 6). It forwards show and destroy to its DrawAdn and always
 * reports itself as video.
 */
package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.DrawAdn;
import com.elravo.sdk.business.engine.AdRequest;

public class DrawAdnAdapter extends BaseAdnAdapter {

    protected DrawAdn drawAdn;

    public DrawAdnAdapter(AdnProduct adObject, DrawAdn adnDraw, AdRequest engine) {
        super(adObject, engine);
        this.drawAdn = adnDraw;
    }

    public void show() {
        this.drawAdn.show();
    }

    /**
     * Tears down the network object before the base drops listeners and records the destroy.
     */
    public void destroy() {
        this.drawAdn.destroy();
        super.destroy();
    }

    @Override
    public final int getAdType() {
        return 6;
    }

    @Override
    public boolean isVideo2() {
        return true;
    }
}
