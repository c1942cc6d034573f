package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

/**
 * Checks on ads before they are handed out again.
 */
public class FetchAdHelper {

    private FetchAdHelper() {
    }

    /**
     * Whether a cached ad must stay in the cache rather than go to the given request: it was shown already, or it
     * is priced under its floor.
     */
    public static boolean checkCache(AdRequest request, BaseAdnAdapter ad) {
        // Uses the ad object's own price and floor, so a price equal to the floor may go out.
        // request is not read.
        return ad.isShown() || ad.getAdObject().getPrice() < ad.getAdObject().getFloorPrice();
    }
}
