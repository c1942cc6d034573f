/*
 * Runs one fetch of a request through an SspFetchAdExecutor and turns the executor's result
 * callback into the engine's FetchAdCallback. On success the request and the loaded adapters are
 * passed on, and on failure the error is passed on. In both cases the FetchAdNode is dropped.
 */
package com.elravo.sdk.business.engine;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.fetchad.FetchAdCallback;
import com.elravo.sdk.business.fetchad.FetchAdNode;
import com.elravo.sdk.business.fetchad.FetchResultCallback;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

import java.util.List;

/**
 * Stage 3 of a load: runs the fetch executor over the slot's waterfall and hands its result to the engine.
 */
public class AdLoader {

    private final FetchAdCallback callback;

    public AdLoader(FetchAdCallback callback) {
        this.callback = callback;
    }

    public void load(AdRequest request) {
        // Each call to load builds its own executor, so loads for separate requests share no fetch
        // state through this class.
        new SspFetchAdExecutor(request, new FetchResultCallback() {
            @Override
            public void onFetchSuccess(AdRequest adRequest, FetchAdNode node, List<BaseAdnAdapter> adapters) {
                callback.onAdsFetched(adRequest, adapters);
            }

            @Override
            public void onFetchFailed(AdRequest adRequest, FetchAdNode node, AdError error) {
                callback.onAdFetchFailed(adRequest, error);
            }
        }).execute();
    }
}
