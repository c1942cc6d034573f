package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Gets what one ADN loaded for a request.
 */
public interface AdFetchCallback {

    void onAdLoaded(AdRequest request, List<BaseAdnAdapter> adapters);

    void onAdLoadFailed(AdRequest request, AdnBridge adnBridge, AdError error);

    /** The ADN finished its load with ads. */
    default void onAdaptersReady(AdRequest request, List<BaseAdnAdapter> adapters) {
        // Routes to onAdLoaded, so implementors write only the two abstract methods.
        onAdLoaded(request, adapters);
    }

    /** The ADN finished its load without ads. */
    default void onAdnFinished(AdRequest request, BaseAdn<?> adn, AdError error) {
        // A null error is replaced by the request's last recorded error before onAdLoadFailed
        // runs.
        onAdLoadFailed(request, adn, error != null ? error : request.getLastError());
    }
}
