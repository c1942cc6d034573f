/*
 * Records single-event sessions for ad events after load. Each call builds parameters from the
 * request's slot key, the given category and, when there is an adapter, its ADN id and placement
 * id. It then hands them to the request context's SessionStatsManager as one whole session under a
 * fresh stats id.
 */
package com.elravo.sdk.stats.session;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sessions of one event each for what happens to an ad after its load (show, click, video).
 */
public class SessionStats {

    public static void recordEvent(AdRequest request, String category, String phase, BaseAdnAdapter adapter) {
        record(request, category, phase, adapter);
    }

    /**
     * The value argument fills the same category field that recordEvent fills.
     */
    public static void recordAdnEvent(AdRequest request, BaseAdnAdapter adapter, String value, String phase) {
        record(request, value, phase, adapter);
    }

    private static void record(AdRequest request, String category, String phase, BaseAdnAdapter adapter) {
        // A null request or a context without a session manager means nothing is recorded.
        if (request == null) {
            return;
        }
        SessionStatsManager manager = request.getAdContext().getSessionStatsManager();
        if (manager == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("slot_key", request.getSlotKey());
            params.put("category", category);
            if (adapter != null) {
                params.put("adn_id", adapter.getAdnInfo().getAdnId());
                params.put("placement_id", adapter.getAdnInfo().getPlacementId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The stats id joins the request's session id, the phase and System.nanoTime(), for
        // example "abc_show_123456789", so repeated events of one phase get separate ids.
        String statsId = request.getSessionId() + "_" + phase + "_" + System.nanoTime();
        manager.runSession(statsId, request.getSessionId(), phase, params, null, null);
    }
}
