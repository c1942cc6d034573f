package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.BaseAdn;

/**
 * Told when an ADN's price request has ended (answered or timed out).
 */
public interface PriceCallBack {

    void onPriceResult(BaseAdn<?> adn);
}
