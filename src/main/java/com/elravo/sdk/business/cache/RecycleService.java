package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Attached to the ADNs of a fetch node that had no ads when the node ended: the ads they load after that are not
 * lost but go into the request's ad cache.
 */
public class RecycleService implements AdFiller {

    @Override
    public <T> void updateShell(AdRequest request, AdnInfo adnInfo, Map<BaseAdnAdapter, CachedAd<T>> adCaches) {
        // Without a request or any adapter entry there is nothing to recycle.
        if (request == null || adCaches == null || adCaches.isEmpty()) {
            return;
        }
        List<CachedAd<T>> ads = new ArrayList<>();
        for (CachedAd<T> cachedAd : adCaches.values()) {
            // Null entries and expired ads are dropped, so only ads that can still be shown reach
            // the cache.
            if (cachedAd != null && !cachedAd.isExpired()) {
                ads.add(cachedAd);
            }
        }
        // With no live ads the request's cache is not touched and nothing is logged.
        if (ads.isEmpty()) {
            return;
        }
        AdCache<T> cache = AdCacheManager2.getCacheForRequest(request);
        cache.filterAds(ads);
        // adnInfo is read only here, after the ads are already filed, so a null adnInfo throws
        // after the recycling has happened.
        RunLog.i("Noah-Cache", request.getSlotKey() + " " + adnInfo.getPlacementId() + " recycled late ads: " + ads.size());
    }
}
