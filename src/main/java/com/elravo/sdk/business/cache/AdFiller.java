/*
 * Contract for updating an ad shell from a request, its adn info and a map of adapters to their
 * cached entries.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.Map;

public interface AdFiller {
    <T> void updateShell(AdRequest request, AdnInfo adnInfo, Map<BaseAdnAdapter, CachedAd<T>> adCaches);
}
