/*
 * Lets a parallel service use its own method names. The defaults route FetchService's setNodes and
 * start, and FetchResultCallback's two results, to bindNodes, startFetch, onNodeLoaded and
 * onNodeFailed. An implementer writes only those four, and setNodes returns whatever bindNodes
 * returns.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdNode;

import java.util.List;

/**
 * The parallel service's names for the FetchService calls.
 */
public interface FetchAdService extends FetchService {

    FetchAdService bindNodes(List<FetchAdNode> nodes);

    void startFetch();

    void onNodeLoaded(AdRequest request, FetchAdNode node, List<BaseAdnAdapter> adapters);

    void onNodeFailed(AdRequest request, FetchAdNode node, AdError error);

    @Override
    default FetchService setNodes(List<FetchAdNode> nodes) {
        return bindNodes(nodes);
    }

    @Override
    default void start() {
        startFetch();
    }

    @Override
    default void onFetchSuccess(AdRequest request, FetchAdNode node, List<BaseAdnAdapter> adapters) {
        onNodeLoaded(request, node, adapters);
    }

    @Override
    default void onFetchFailed(AdRequest request, FetchAdNode node, AdError error) {
        onNodeFailed(request, node, error);
    }
}
