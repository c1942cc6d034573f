/*
 * Holds a floor price with a fallback: getPrice returns the main price when it is positive,
 * otherwise the backup, and each constructor leaves its other fields at -1 or "unknown".
 */
package com.elravo.sdk.business.fetchad;

/**
 * 底价信息
 */
public class FloorPriceInfo {

    private double mainPrice = -1.0;

    private double backupPrice = -1.0;

    private int priceType = -1;

    private String source = "unknown";

    public FloorPriceInfo(double price) {
        this.mainPrice = price;
    }

    public FloorPriceInfo(int priceType, String source, double backupPrice) {
        this.priceType = priceType;
        this.source = source;
        this.backupPrice = backupPrice;
    }

    public double getPrice() {
        // Example: new FloorPriceInfo(0, "x", 0.8) keeps the main price at -1, so this returns
        // 0.8.
        return mainPrice > 0 ? mainPrice : backupPrice;
    }

    public double getMainPrice() {
        return mainPrice;
    }

    public double getBackupPrice() {
        return backupPrice;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getSource() {
        return source;
    }

}
