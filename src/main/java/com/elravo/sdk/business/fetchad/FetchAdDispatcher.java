/*
 * Keeps one process-wide count of fetches per slot key in a synchronized map. onFetchAd adds one
 * to the count and the getters read it; getRequestCount is an alias of getRequestNum. No code here
 * removes or resets a count.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the fetches of each slot in this run.
 */
public class FetchAdDispatcher {

    private static final FetchAdDispatcher INSTANCE = new FetchAdDispatcher();

    private final Map<String, Integer> fetchCounts = new HashMap<>();

    public static FetchAdDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * The first fetch of a slot stores 1, and each later one adds 1.
     */
    public synchronized void onFetchAd(AdRequest request) {
        Integer count = fetchCounts.get(request.getSlotKey());
        fetchCounts.put(request.getSlotKey(), count == null ? 1 : count + 1);
    }

    /**
     * A slot that has not fetched yet gives 0.
     */
    public synchronized int getRequestNum(AdRequest request) {
        Integer count = fetchCounts.get(request.getSlotKey());
        return count == null ? 0 : count;
    }

    public int getRequestCount(AdRequest request) {
        return getRequestNum(request);
    }
}
