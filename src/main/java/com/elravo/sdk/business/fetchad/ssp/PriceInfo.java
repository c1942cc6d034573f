package com.elravo.sdk.business.fetchad.ssp;

/**
 * What a waterfall ranks by: priority first (lower first), then price (higher first).
 */
public interface PriceInfo {

    double getPrice();

    double getPriority();

    /**
     * The ECPM is the price unless an implementor overrides it.
     */
    default double getEcpm() {
        return getPrice();
    }
}
