/*
 * Adapts a loaded adapter for waterfall ranking: the price is the adapter's price and the priority
 * is its ad object's secondary price.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

/**
 * A loaded ad as the waterfall ranks it.
 */
public class AdapterPriceInfo implements PriceInfo {

    private final BaseAdnAdapter adapter;

    public AdapterPriceInfo(BaseAdnAdapter adapter) {
        this.adapter = adapter;
    }

    public BaseAdnAdapter getAdapter() {
        return adapter;
    }

    @Override
    public double getPrice() {
        return adapter.getPrice();
    }

    @Override
    public double getPriority() {
        return adapter.getAdObject().getSecondaryPrice();
    }
}
