/*
 * Adapter for express ads (type 7). It forwards render to its ExpressAdn and passes itself along
 * with show into a caller-supplied container and with destroy.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.ExpressAdn;
import com.elravo.sdk.business.engine.AdRequest;

public class ExpressAdnAdapter extends BaseAdnAdapter {

    protected ExpressAdn expressAdn;

    public ExpressAdnAdapter(AdnProduct adObject, ExpressAdn adnExpress, AdRequest engine) {
        super(adObject, engine);
        this.expressAdn = adnExpress;
    }

    /**
     * Network teardown runs before the base destroy clears the listener and video callback.
     */
    public void destroy() {
        this.expressAdn.destroy(this);
        super.destroy();
    }

    /**
     * The container comes from the caller and is handed to the ExpressAdn together with this
     * adapter.
     */
    public void show(ViewGroup videoContainer) {
        this.expressAdn.show(this, videoContainer);
    }

    public void render() {
        this.expressAdn.render();
    }

    @Override
    public final int getAdType() {
        return 7;
    }
}
