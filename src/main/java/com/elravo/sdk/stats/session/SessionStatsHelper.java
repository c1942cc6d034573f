/*
 * Builds one performance session for an ad load. onAdFetch starts it under the request's session
 * id with slot key, app key and start time. recordPhase adds one action per ADN phase.
 * onFetchResult adds the final result action and then ends the session. All three go through the
 * request context's SessionStatsManager and do nothing when that manager is null, so callers need
 * no null check of their own.
 */
package com.elravo.sdk.stats.session;

import android.os.SystemClock;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Feeds one performance session a load: started at fetch, an action each phase of an ADN, ended with the result.
 */
public class SessionStatsHelper {

    /**
     * This must run before recordPhase and onFetchResult for the same request, because they only
     * add to and end the session it starts.
     */
    public static void onAdFetch(AdRequest request) {
        SessionStatsManager manager = request.getAdContext().getSessionStatsManager();
        if (manager == null) {
            return;
        }
        JSONObject start = new JSONObject();
        try {
            start.put("slot_key", request.getSlotKey());
            start.put("app_key", request.getAppKey());
            start.put("start_time", request.getStartTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.startSession(request.getSessionId(), start, null);
    }

    public static void recordPhase(AdRequest request, String phase, String status, AdnInfo adnInfo, int count,
                                   List<BaseAdnAdapter> adapters) {
        SessionStatsManager manager = request.getAdContext().getSessionStatsManager();
        if (manager == null) {
            return;
        }
        JSONObject action = new JSONObject();
        try {
            action.put("status", status);
            // The elapsed time takes the request start time from the uptime clock, so the start
            // time must also come from SystemClock.uptimeMillis. For example, a start at 10000 and
            // a phase at 10350 give 350.
            action.put("time", SystemClock.uptimeMillis() - request.getStartTime());
            if (adnInfo != null) {
                action.put("adn_id", adnInfo.getAdnId());
                action.put("placement_id", adnInfo.getPlacementId());
            }
            // count is whatever the caller passes. ad_count is the adapter list's size, or 0 for a
            // null list.
            action.put("count", count);
            action.put("ad_count", adapters == null ? 0 : adapters.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.addAction(request.getSessionId(), phase, action);
    }

    public static void onFetchResult(AdRequest request, int result, List<BaseAdnAdapter> adapters) {
        SessionStatsManager manager = request.getAdContext().getSessionStatsManager();
        if (manager == null) {
            return;
        }
        JSONObject action = new JSONObject();
        try {
            action.put("result", result);
            action.put("time", SystemClock.uptimeMillis() - request.getStartTime());
            action.put("ad_count", adapters == null ? 0 : adapters.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result action goes in before endSession, so it is part of the record that gets saved
        // once the session ends.
        manager.addAction(request.getSessionId(), "fetch_result", action);
        manager.endSession(request.getSessionId(), request.getSessionId());
    }
}
