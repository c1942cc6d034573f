/*
 * Holds a per-slot in-memory pool of adapters, keyed by slot key and locked by synchronizing on
 * the shared map. saveSlotAds admits a batch only when its first adapter has apiType 7 and meets
 * its floor price, and merges and re-sorts it with any batch already held. takeSlotAds hands out a
 * filtered copy and then empties that slot.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.business.fetchad.AdFloorPriceFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCache {

    /**
     * Shared by all callers; every read and write locks on this map.
     */
    private static final Map<String, List<BaseAdnAdapter>> slotAdCache = new HashMap<>();

    public static void saveSlotAds(List<BaseAdnAdapter> adapters) {
        if (adapters == null || adapters.isEmpty()) {
            return;
        }
        BaseAdnAdapter first = adapters.get(0);
        if (first.getAdnInfo().getApiType() != 7) {
            return;
        }
        if (first.getPrice() < first.getAdnInfo().getFloorPrice()) {
            return;
        }
        String slotKey = first.getAdnInfo().getSlotKey();
        synchronized (slotAdCache) {
            List<BaseAdnAdapter> existing = slotAdCache.get(slotKey);
            if (existing == null) {
                // The caller's list object itself becomes the stored list, so later saves for this
                // slot append into it.
                slotAdCache.put(slotKey, adapters);
            } else {
                existing.addAll(adapters);
                SspFetchAdExecutor.sortAdapters(existing);
            }
        }
    }

    public static List<BaseAdnAdapter> takeSlotAds(String slotKey) {
        List<BaseAdnAdapter> cached;
        synchronized (slotAdCache) {
            List<BaseAdnAdapter> stored = slotAdCache.get(slotKey);
            // Copying under the lock lets the filtering below run without holding it.
            cached = stored != null ? new ArrayList<>(stored) : null;
        }
        List<BaseAdnAdapter> filtered = new ArrayList<>();
        if (cached != null) {
            for (BaseAdnAdapter adapter : cached) {
                if (!AdCacheManager.getInstance().isCached(adapter)) {
                    filtered.add(adapter);
                }
            }
        }
        AdFloorPriceFilter.filterByFloorPrice(null, filtered);
        clearSlot(slotKey);
        // Returns an empty list, not null, when the slot held nothing or everything was filtered
        // out.
        return filtered;
    }

    public static void clearSlot(String slotKey) {
        synchronized (slotAdCache) {
            slotAdCache.remove(slotKey);
        }
    }
}
