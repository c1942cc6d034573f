/*
 * Remembers when each ad was last shown, keyed by ADN id and ad id, in a map capped at 200
 * entries. All access goes through synchronized methods on the single shared instance, which
 * RepeatAdManager reads to filter repeats.
 */
package com.elravo.sdk.business.repeat;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * When each ad (by ADN and ad id) was last shown.
 */
public class RepeatManager {

    private static final RepeatManager INSTANCE = new RepeatManager();
    private static final int MAX_ADS = 200;

    private final Map<String, Long> showTimes = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            // The map keeps insertion order, so adding a 201st key drops the oldest-inserted
            // entry. Showing an existing ad again updates its time but does not move it to the
            // end.
            return size() > MAX_ADS;
        }
    };

    public static RepeatManager getInstance() {
        return INSTANCE;
    }

    static String keyOf(BaseAdnAdapter adapter) {
        return adapter.getAdnInfo().getAdnId() + "_" + adapter.getAdObject().getAdId();
    }

    public synchronized void recordAdShow(BaseAdnAdapter adapter) {
        showTimes.put(keyOf(adapter), System.currentTimeMillis());
    }

    /** When the ad was last shown, or -1. */
    public synchronized long getLastShowTime(BaseAdnAdapter adapter) {
        Long time = showTimes.get(keyOf(adapter));
        return time == null ? -1 : time;
    }
}
