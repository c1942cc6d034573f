/*
 * Adapter that forwards API errors, SLA reports and custom events to an SDKMonitor, and builds
 * that monitor from a JSON config string. initConfig must run first, because the report methods do
 * nothing until monitor is set. initConfig reads an id, a value and two URL lists from the config
 * and registers the URLs with SDKMonitorUtils. It then removes two keys and passes the remaining
 * object to initMonitor.
 */
package device.identity;

import android.content.Context;
import android.util.Log;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorReporter extends MonitorBase {

    /**
     * Stays null until initConfig reaches its end; every report method returns early while it is
     * null.
     */
    private SDKMonitor monitor;


    @Override
    public void reportApiError(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra) {
        if (this.monitor == null) {
            return;
        }

        // The ip and extra arguments are not forwarded; null is passed in their place.
        this.monitor.monitorApiError(start, time, url, null, traceCode, status, null);
    }


    @Override
    public void reportSla(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra) {
        if (this.monitor == null) {
            return;
        }

        this.monitor.monitorSLA(start, time, url, null, traceCode, status, null);
    }


    @Override
    public void reportEvent(String eventName, JSONObject category, JSONObject metric, JSONObject extra) {
        StringBuilder message = new StringBuilder();
        message.append((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        message.append(eventName);

        if (this.monitor == null) {
            return;
        }

        try {
            JSONObject payload = new JSONObject();
            // This payload only feeds the Log.e line. A JSONException here is printed, and the
            // event still goes on to the send check below.
            payload.put((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), eventName);
            payload.put((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), category);
            payload.put((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), metric);
            payload.put((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), extra);
            
            payload.toString();
            Log.e((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is sent only when category or metric has at least one key. Both must be
        // non-null, or length() throws.
        if ((category.length() > 0) || (metric.length() > 0)) {
            this.monitor.monitorEvent(eventName, category, metric, extra);
        }
    }

    @Override
    public boolean initConfig(String json) {
        Context context = AppHolder.getInstance().getContext();
        String monitorId = null;
        String configValue = null;
        JSONObject config = null;

        try {
            // Unparseable JSON leaves config null, so initConfig returns false without touching
            // the monitor.
            config = new JSONObject(json);
        } catch (JSONException e) {
            String message = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{});
        }

        if (config == null) {
            return false;
        }

        // A JSONException from any lookup in this block is caught, and execution continues to the
        // initialisation below with whatever values were assigned so far.
        try {
            monitorId = config.getString((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            configValue = config.getString((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));

            ArrayList configUrls = new ArrayList();
            ArrayList reportUrls = new ArrayList();

            JSONArray configUrlArray = config.getJSONArray((String) Strings.decode(16777217, 0, 0L, "",
                    new byte[]{}));
            JSONArray reportUrlArray = config.getJSONArray((String) Strings.decode(16777217, 0, 0L, "",
                    new byte[]{}));

            for (int i = 0; i < configUrlArray.length(); ++i) {
                configUrls.add(configUrlArray.getString(i));
            }

            for (int i = 0; i < reportUrlArray.length(); ++i) {
                reportUrls.add(reportUrlArray.getString(i));
            }

            // Both URL lists need at least one entry. An empty array makes initConfig return false
            // before any SDKMonitorUtils call.
            if ((configUrls.size() <= 0) || (reportUrls.size() <= 0)) {
                return false;
            }

            SDKMonitorUtils.setConfigUrl(monitorId, configUrls);
            SDKMonitorUtils.setDefaultReportUrl(monitorId, reportUrls);
        } catch (JSONException e) {
            String message = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{});
        }

        // These two keys are dropped so that the object passed to initMonitor holds only the
        // remaining entries.
        config.remove((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        config.remove((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));

        JSONObject header = config;
        String value = configValue;
        SDKMonitorUtils.initMonitor(context, monitorId, config, new SDKMonitor.IGetExtendParams() {
        });

        // Fetching the monitor by the same id used for registration is what enables the report
        // methods.
        this.monitor = SDKMonitorUtils.getInstance(monitorId);

        return true;
    }

}
