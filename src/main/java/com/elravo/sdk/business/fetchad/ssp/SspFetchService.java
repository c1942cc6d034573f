/*
 * Lets a serial service use its own method names: the defaults route setNodes to attachSources and
 * start to start2, and setNodes returns attachSources' result.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.fetchad.FetchAdNode;

import java.util.List;

/**
 * The serial service's names for the FetchService calls.
 */
public interface SspFetchService extends FetchService {

    SspFetchService attachSources(List<FetchAdNode> nodes);

    void start2();

    @Override
    default FetchService setNodes(List<FetchAdNode> nodes) {
        return attachSources(nodes);
    }

    @Override
    default void start() {
        start2();
    }
}
