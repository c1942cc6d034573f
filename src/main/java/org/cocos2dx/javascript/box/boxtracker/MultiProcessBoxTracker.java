/*
 * Sends tracking events to the report engine once ReportUtils has set isInit, and until then
 * appends them to a JSON array kept in preferences. onEvent turns each parameter value into text
 * first, so the engine and the cache both get string maps. onPageResume and onPagePause add
 * page_id to the caller's map and then go through onEvent like any other event.
 */
package org.cocos2dx.javascript.box.boxtracker;

import android.text.TextUtils;

import com.appbox.baseutils.LogUtils;
import com.appbox.baseutils.PrefsUtil;
import com.g.is.ReportEngine;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiProcessBoxTracker {
    private static final String TAG = "MultiProcessBoxTracker";

    public static void onEvent(String eventName, Map<String, ?> params) {
        HashMap<String, String> values = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" and any other object into
                // its toString.
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        LogUtils.log(TAG, eventName + " " + values);
        // isInit is read on each call, so events switch from the cache to the engine as soon as
        // ReportUtils.init succeeds.
        if (ReportUtils.isInit) {
            ReportEngine.getInstance().sendEvent(eventName, values);
        } else {
            saveEvent(eventName, values);
        }
    }

    public static void onPageResume(String pageId, HashMap<String, String> params) {
        // This writes into the caller's own map, so the map must be mutable and keeps page_id
        // afterwards; a null map throws NullPointerException.
        params.put("page_id", pageId);
        onEvent("b_enter_page", params);
    }

    public static void onPagePause(String pageId, HashMap<String, String> params) {
        params.put("page_id", pageId);
        onEvent("b_leave_page", params);
    }

    // kept until the report engine starts; AppActivity.setTracker replays them
    private static synchronized void saveEvent(String eventName, Map<String, String> params) {
        try {
            // The whole cache is read, extended by one entry and written back, and synchronized
            // keeps two threads of this process from overwriting each other's append.
            String cache = PrefsUtil.getString(Constants.FILE_USER_DATA, Constants.KEY_TRACKER_CACHE, "");
            // A missing or empty cache starts a new array; a cache that is not valid JSON throws,
            // and the event is only logged.
            JSONArray events = TextUtils.isEmpty(cache) ? new JSONArray() : new JSONArray(cache);
            JSONObject event = new JSONObject();
            event.put("event_name", eventName);
            // Each stored entry has the shape {"event_name":..., "params":{...}}.
            event.put("params", new JSONObject(params));
            events.put(event);
            PrefsUtil.putString(Constants.FILE_USER_DATA, Constants.KEY_TRACKER_CACHE, events.toString());
        } catch (JSONException e) {
            LogUtils.log(TAG, "saveEvent: " + e);
        }
    }
}
