/*
 * Base for a pluggable monitor. One instance is held in a static volatile field and receives
 * request timings from Report; config and events reach it as coded calls through the
 * ReflectionHelper bridge. Report takes its start time when it is constructed, so a caller creates
 * it when a request begins, records the URL, then calls recordResponse or recordFinal. With no
 * monitor set, both record calls do nothing.
 */
package device.identity;

import org.json.JSONObject;

public abstract class MonitorBase extends ReflectionHelper.ReflectionCall {
    private static volatile MonitorBase monitor;

    public static void setMonitor(MonitorBase monitorBase) {
        monitor = monitorBase;
    }

    public abstract void reportApiError(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra);

    public abstract void reportSla(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra);

    public abstract void reportEvent(String eventName, JSONObject category, JSONObject metric, JSONObject extra);

    public abstract boolean initConfig(String json);

    // 131073: monitor config json in tag; 131074: event named by tag, {category, metric, extra} in extra.
    @Override
    protected Object invoke(int code, long arg, String tag, Object extra) throws Throwable {
        if (code == 131073) {
            return initConfig(tag);
        }
        // Any code other than 131073 is handled as an event: extra must be an Object array of at
        // least three JSONObjects or nulls, or the cast or the index throws to the caller.
        Object[] args = (Object[]) extra;
        reportEvent(tag, (JSONObject) args[0], (JSONObject) args[1], (JSONObject) args[2]);
        return null;
    }

    /**
     * 一次请求的耗时和结果, 交给当前的 monitor
     */
    public static class Report {
        private final long start = System.currentTimeMillis();
        private String url;

        public Report() {
        }

        public void recordUrl(String url) {
            this.url = url;
        }

        public void recordResponse(String traceCode, int status) {
            // Reads the field once, so a concurrent setMonitor(null) cannot clear it between the
            // null check and the call.
            MonitorBase current = monitor;
            if (current != null) {
                current.reportSla(start, System.currentTimeMillis() - start, url, null, traceCode, status, null);
            }
        }

        public void recordFinal(String traceCode, int status) {
            MonitorBase current = monitor;
            if (current != null) {
                current.reportApiError(start, System.currentTimeMillis() - start, url, null, traceCode, status, null);
            }
        }
    }
}
