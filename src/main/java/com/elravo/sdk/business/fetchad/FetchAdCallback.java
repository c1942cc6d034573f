/*
 * Receives the outcome of a request's whole fetch: either the adapters it got or the error that
 * ended it.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Gets the result of a request's fetch.
 */
public interface FetchAdCallback {

    void onAdsFetched(AdRequest request, List<BaseAdnAdapter> adapters);

    void onAdFetchFailed(AdRequest request, AdError error);
}
