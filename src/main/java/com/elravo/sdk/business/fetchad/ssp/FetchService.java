package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.fetchad.FetchAdNode;
import com.elravo.sdk.business.fetchad.FetchResultCallback;

import java.util.List;

/**
 * Runs the levels of a waterfall, serially or in parallel; the levels report to it.
 */
public interface FetchService extends FetchResultCallback {

    /**
     * Set the levels before start. They report back to this service as its FetchResultCallback.
     */
    FetchService setNodes(List<FetchAdNode> nodes);

    void start();
}
