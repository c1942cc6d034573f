/*
 * Receives a BaseFetchAdNode's result, success or failure, with the node passed along so levels
 * can be told apart.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Gets what a {@link BaseFetchAdNode} loaded, once.
 */
public interface FetchAdNodeCallback {

    void onNodeAdLoaded(AdRequest adRequest, BaseFetchAdNode node, List<BaseAdnAdapter> adapters);

    void onNodeAdFailed(AdRequest adRequest, BaseFetchAdNode node, AdnBridge adn, AdError error);
}
