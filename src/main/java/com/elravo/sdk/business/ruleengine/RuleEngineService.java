/*
 * Contract for the rule engine: startup, config and data providers, on/off checks, ad lifecycle
 * notifications, and model evaluation by slot and model name. Synchronous evaluate returns an
 * untyped result that callers here test with instanceof. The evaluateAsync variants deliver the
 * result through RulerCallback, some with a timeout and timeout data.
 */
package com.elravo.sdk.business.ruleengine;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.AdCacheEntry;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

import org.json.JSONObject;

public interface RuleEngineService {

    void init();

    DataProvider getDataProvider();

    ConfigListener getConfigManager();

    boolean isEnable();

    boolean isOpen(String slotId, String configKey);

    void onAdAppRequest(AdRequest request);

    void onAdLoaded(AdRequest request, List<BaseAdnAdapter> successItems);

    void onAdShow(BaseAdnAdapter adapter);

    void onAdClick(BaseAdnAdapter adapter);

    void onAdTaskBid(List<BaseAdnAdapter> bidResponses);

    void onInsuranceSend(List<AdCacheEntry> entries);

    /**
     * Callers in this package check the result's type, such as Map, HashMap or Integer, and may
     * pass a null input object.
     */
    Object evaluate(AdRequest request, String slotId, String modelName, JSONObject noahToCM);

    Object evaluate(AdRequest request, String slotId, String modelName, JSONObject noahToCM, String type);

    void evaluateAsync(AdRequest request, String slotId, String modelName, JSONObject noahToCM, RulerCallback callback);

    void evaluateAsync(AdRequest request, String slotId, String modelName, JSONObject noahToCM, String type, RulerCallback callback);

    void evaluateAsync(AdRequest request, String slotId, String modelName, JSONObject noahToCM, int timeout, RulerCallback callback, FetchAdTimeoutData fetchAdTimeoutData);

    void evaluateAsync(AdRequest request, String slotId, String modelName, JSONObject noahToCM, String type, int timeout, RulerCallback callback, FetchAdTimeoutData fetchAdTimeoutData);


}
