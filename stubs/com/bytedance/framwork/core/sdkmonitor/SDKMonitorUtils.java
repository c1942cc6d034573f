// Stand-in for the ByteDance SDK monitor (sdkmonitor): its registry of monitors by id.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> monitors = new HashMap<String, SDKMonitor>();
    private static final Map<String, List<String>> configUrls = new HashMap<String, List<String>>();
    private static final Map<String, List<String>> reportUrls = new HashMap<String, List<String>>();

    public static synchronized void setConfigUrl(String id, List urls) {
        configUrls.put(id, urls);
    }

    public static synchronized void setDefaultReportUrl(String id, List urls) {
        reportUrls.put(id, urls);
    }

    public static synchronized void initMonitor(Context context, String id, JSONObject header, SDKMonitor.IGetExtendParams params) {
        if (!monitors.containsKey(id)) {
            monitors.put(id, new SDKMonitor());
        }
    }

    public static synchronized SDKMonitor getInstance(String id) {
        return monitors.get(id);
    }
}
