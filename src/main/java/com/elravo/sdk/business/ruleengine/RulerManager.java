/*
 * Process-wide singleton that maps a model name to a lazily created, cached BusinessRuler, runs it
 * for an adapter, and logs the outcome and elapsed time. getRuler returns null both for unknown
 * names and for rulers whose isEnabled is false.
 */
package com.elravo.sdk.business.ruleengine;

import android.util.Log;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.concurrent.ConcurrentHashMap;

public class RulerManager {

    private static final String TAG = "BusinessRuler";

    /**
     * Keyed by model name. Only recognized names are stored, so an unknown name goes through the
     * switch again on every call.
     */
    private final ConcurrentHashMap<String, BusinessRuler> rulerCache = new ConcurrentHashMap<>();

    public static RulerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final RulerManager INSTANCE = new RulerManager();
    }

    public FetchRulerResult evaluateRule(String modelName, BaseAdnAdapter adapter) {
        long start = System.currentTimeMillis();
        BusinessRuler businessRuler = getRuler(modelName);
        FetchRulerResult fetchRulerResult;

        if (businessRuler == null) {
            fetchRulerResult = new FetchRulerResult();
            // getRuler returns null for unknown names and for disabled rulers, so both end here as
            // -501.
            fetchRulerResult.setError(-501, null);
        } else if (businessRuler.isEnabled()) {
            fetchRulerResult = businessRuler.evaluate(adapter);
        } else {
            fetchRulerResult = new FetchRulerResult();
            fetchRulerResult.setError(-404, "");
        }
        long end = System.currentTimeMillis();
        // adapter must be non-null, because its adn_id is logged on every path, including the
        // error paths.
        Log.i(TAG, String.format("evaluateRule:%s,adn_id:%d,result:%s, cost:%d ms", modelName, adapter.getAdnInfo().getAdnId(), fetchRulerResult.getResultDesc(), end - start));
        return fetchRulerResult;
    }

    /**
     * modelName must not be null: the map rejects null keys, and a switch on null throws.
     * Concurrent first calls can each build a ruler; the last put is the one kept.
     */
    public BusinessRuler getRuler(String modelName) {
        if (!rulerCache.containsKey(modelName)) {
            BusinessRuler businessRuler = null;
            switch (modelName) {
                case FloorPriceRuler.MODEL_NAME:
                    businessRuler = new FloorPriceRuler();
                    break;
                case "hc_second_price_return_model":
                    businessRuler = new HcSecondPriceReturnRuler();
                    break;
                case ModifyPriceAndPriorityRuler.MODEL_NAME:
                    businessRuler = new ModifyPriceAndPriorityRuler();
                    break;
            }
            if (businessRuler != null) {
                rulerCache.put(modelName, businessRuler);
            }
        }
        BusinessRuler businessRuler = rulerCache.get(modelName);
        // The enable check runs on every call after caching, so a cached ruler is hidden whenever
        // it reports disabled.
        if (businessRuler != null && !businessRuler.isEnabled()) {
            Log.i(TAG, "getRuler switch close," + modelName);
            return null;
        }

        return businessRuler;
    }
}
