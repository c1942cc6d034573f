package com.elravo.sdk.business.repeat;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps a slot from serving an ad again that it served or showed within its repeat gap (slot config
 * ad_repeat_gap, seconds; 0 allows repeats).
 */
public class RepeatAdManager {

    private static final RepeatAdManager INSTANCE = new RepeatAdManager();

    /**
     * Keyed by slot key, ADN id and ad id, so the fetch gap is per slot. Entries are never
     * removed.
     */
    private final Map<String, Long> fetchedTimes = new HashMap<>();

    public static RepeatAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the repeated ads out of the list.
     *
     * @return the ads taken out
     */
    public synchronized List<BaseAdnAdapter> checkRepeat(AdRequest request, List<BaseAdnAdapter> adapters) {
        List<BaseAdnAdapter> repeated = new ArrayList<>();
        // Converts the config from seconds to milliseconds: 30 becomes 30000. Multiplying by 1000L
        // keeps the result from overflowing int.
        long gap = request.getAdContext().getServerConfig().getIntOrDefault(request.getSlotKey(), "ad_repeat_gap", 0) * 1000L;
        if (gap <= 0) {
            return repeated;
        }
        long now = System.currentTimeMillis();
        // Removes repeats from the caller's list in place, so the list must be non-null and
        // modifiable.
        Iterator<BaseAdnAdapter> iterator = adapters.iterator();
        while (iterator.hasNext()) {
            BaseAdnAdapter adapter = iterator.next();
            Long fetched = fetchedTimes.get(request.getSlotKey() + "_" + RepeatManager.keyOf(adapter));
            long shown = RepeatManager.getInstance().getLastShowTime(adapter);
            // An ad is dropped if it was fetched for this slot, or shown in any slot, within the
            // gap.
            if ((fetched != null && now - fetched < gap) || (shown > 0 && now - shown < gap)) {
                iterator.remove();
                repeated.add(adapter);
            }
        }
        return repeated;
    }

    public synchronized void markFetched(AdRequest request, List<BaseAdnAdapter> adapters) {
        long now = System.currentTimeMillis();
        for (BaseAdnAdapter adapter : adapters) {
            fetchedTimes.put(request.getSlotKey() + "_" + RepeatManager.keyOf(adapter), now);
        }
    }

    /** The ads that won the bidding count as served. */
    public void onAdsBid(AdRequest request, List<BaseAdnAdapter> selected) {
        // Synchronized through markFetched.
        markFetched(request, selected);
    }
}
