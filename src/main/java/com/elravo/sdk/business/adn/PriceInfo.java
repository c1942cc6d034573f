package com.elravo.sdk.business.adn;

/**
 * The price an ADN answered.
 */
public class PriceInfo {

    /**
     * Final, so a changed price needs a new PriceInfo.
     */
    private final double price;

    public PriceInfo(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
