/*
 * A MonitorBase that drops every API error, SLA report and event. Its initConfig always returns
 * false, so a config sent through the reflection bridge reads as not applied.
 */
package device.identity;

import org.json.JSONObject;

/**
 * 没有监控 SDK 时使用: 不上报
 */
final class DefaultMonitor extends MonitorBase {
    @Override
    public void reportApiError(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra) {
    }

    @Override
    public void reportSla(long start, long time, String url, String ip, String traceCode, int status, JSONObject extra) {
    }

    @Override
    public void reportEvent(String eventName, JSONObject category, JSONObject metric, JSONObject extra) {
    }

    @Override
    public boolean initConfig(String json) {
        return false;
    }
}
