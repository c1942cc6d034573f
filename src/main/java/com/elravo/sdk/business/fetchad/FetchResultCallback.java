package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Gets what a waterfall level (or the whole fetch, node null) loaded.
 */
public interface FetchResultCallback {

    void onFetchSuccess(AdRequest request, FetchAdNode node, List<BaseAdnAdapter> adapters);

    /**
     * error may be null. FetchAdNode then records error code 0.
     */
    void onFetchFailed(AdRequest request, FetchAdNode node, AdError error);
}
