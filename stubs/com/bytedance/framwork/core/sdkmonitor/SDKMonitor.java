// Stand-in for the ByteDance SDK monitor (sdkmonitor): a monitor instance; keeps in memory what it is given.
package com.bytedance.framwork.core.sdkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SDKMonitor {
    public final List<JSONObject> records = new ArrayList<JSONObject>();

    public interface IGetExtendParams {
    }

    public synchronized void monitorApiError(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra) {
        record("api_error", url, status, time);
    }

    public synchronized void monitorSLA(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra) {
        record("sla", url, status, time);
    }

    public synchronized void monitorEvent(String eventName, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject item = new JSONObject();
        try {
            item.put("type", "event").put("event", eventName).put("category", category).put("metric", metric);
        } catch (JSONException ignored) {
        }
        records.add(item);
    }

    private void record(String type, String url, int status, long time) {
        JSONObject item = new JSONObject();
        try {
            item.put("type", type).put("url", url).put("status", status).put("time", time);
        } catch (JSONException ignored) {
        }
        records.add(item);
    }
}
