/*
 * Configures the business-event tracker from wa_bus_ server settings and stores its data in its
 * own directory. All buffering, sampling and uploading come from WaStatsManager. Its flush step
 * also notifies every registered FlushListener after the inherited flush work, so another tracker
 * such as WaPerformanceStatsManager can flush together with it.
 */
package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.stats.common.StatsConfig;

import java.util.ArrayList;
import java.util.List;

public class WaBusinessStatsManager extends WaStatsManager {

    private static final String busDataDir = "noah_ads/wa_bus_data";

    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private List<FlushListener> listeners = new ArrayList<>();

    public WaBusinessStatsManager(AdSdkBase adSdk, StatsConfig statsConfig) {
        super(adSdk, statsConfig);
    }

    public void addListener(FlushListener listener) {
        listeners.add(listener);
    }

    @Override
    public void configure() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        // Because the directory comes from getDataDir, an overriding subclass can change it.
        builder.setDataDir(getDataDir())
                .setUploadUrl(adSdk.getServerConfig().getString("wa_bus_upload_url", "https://sdk-log.example/sdk_log"))
                .setDelFileCount(adSdk.getServerConfig().getInt("wa_bus_del_file_count", 20))
                .setUploadMaxLength(adSdk.getServerConfig().getInt("wa_bus_upload_max_length", 2048))
                .setFileCount(adSdk.getServerConfig().getInt("wa_bus_file_count", 100))
                .setSaveInterval(adSdk.getServerConfig().getInt("wa_bus_save_interval", 60))
                .setDays(adSdk.getServerConfig().getInt("wa_bus_days", 7))
                .setUploadInterval(adSdk.getServerConfig().getInt("wa_bus_upload_interval", 60))
                .setSaveCount(adSdk.getServerConfig().getInt("wa_bus_save_count", 50))
                .setUploadSwitch(adSdk.getServerConfig().getString("log_upload_switch", ""))
                .setTaskTime(adSdk.getServerConfig().getInt("wa_bus_task_time", 10));

        statsConfig.setSettings(builder.build());

        // Rules are read from statsConfig after the new settings are applied and are parsed in a
        // background task, so earlier rules stay in effect until that task runs.
        loadRules(statsConfig.getRulesJson());
    }

    @Override
    protected void onFlush() {
        // The inherited flush work finishes before any listener is notified.
        super.onFlush();
        for (FlushListener listener : listeners) {
            listener.flush();
        }
    }

    protected String getDataDir() {
        return busDataDir;
    }

    @Override
    protected String getStatsName() {
        return "WaBusinessStatsManager";
    }


}
