/*
 * Holds the identity and pricing of one cached entry: slot key, placement id, adn id, sort
 * position, bidding flag, floor price, reuse flag and session id.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.config.server.AdnInfo;

public class AdCacheEntry {
    public String sessionId;
    public String slotKey;
    public String placementId;
    public int adnId;
    public int sortIndex;
    public boolean bidding;
    public double floorPrice;
    public boolean reusable;

    /**
     * Copies the slot key, placement id and adn id from the AdnInfo; sessionId is not set here and
     * stays null.
     */
    public AdCacheEntry(AdnInfo adnInfo, int sortIndex, boolean bidding, double floorPrice,
                        boolean reusable) {
        this.slotKey = adnInfo.getSlotKey();
        this.placementId = adnInfo.getPlacementId();
        this.adnId = adnInfo.getAdnId();
        this.sortIndex = sortIndex;
        this.bidding = bidding;
        this.floorPrice = floorPrice;
        this.reusable = reusable;
    }

    public AdCacheEntry(String slotKey, int adnId, String placementId, int sortIndex, boolean bidding, double floorPrice, boolean reusable, String sessionId) {
        this.slotKey = slotKey;
        this.adnId = adnId;
        this.placementId = placementId;
        this.sortIndex = sortIndex;
        this.bidding = bidding;
        this.floorPrice = floorPrice;
        this.reusable = reusable;
        this.sessionId = sessionId;
    }

    /**
     * Maps the bidding flag to a numeric type: 2 when bidding, 4 otherwise.
     */
    public int getBiddingType() {
        return bidding ? 2 : 4;
    }

}
