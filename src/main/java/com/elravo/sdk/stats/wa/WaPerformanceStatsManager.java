/*
 * Configures a tracker from wa_perf_ server settings that does not flush by itself after saving.
 * It implements FlushListener instead, so its flush is driven from outside. For example, once it
 * is passed to WaBusinessStatsManager.addListener, each business flush also flushes this tracker.
 */
package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.stats.common.StatsConfig;

public class WaPerformanceStatsManager extends WaStatsManager implements FlushListener {

    public WaPerformanceStatsManager(AdSdkBase adSdk, StatsConfig statsConfig) {
        super(adSdk, statsConfig);
    }

    @Override
    public void flush() {
        // Delegates to the inherited flush, which lets another tracker's flush drive this one.
        doFlush();
    }

    @Override
    public void configure() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        // Uses a fixed data directory, separate from the business and negative trackers, with
        // every other setting read from a wa_perf_ key.
        builder.setDataDir("noah_ads/wa_perf_data")
                .setUploadUrl(adSdk.getServerConfig().getString("wa_perf_upload_url", "https://sdk-log.example/sdk_log"))
                .setDelFileCount(adSdk.getServerConfig().getInt("wa_perf_del_file_count", 20))
                .setUploadMaxLength(adSdk.getServerConfig().getInt("wa_perf_upload_max_length", 2048))
                .setFileCount(adSdk.getServerConfig().getInt("wa_perf_file_count", 100))
                .setSaveInterval(adSdk.getServerConfig().getInt("wa_perf_save_interval", 60))
                .setDays(adSdk.getServerConfig().getInt("wa_perf_days", 7))
                .setUploadInterval(adSdk.getServerConfig().getInt("wa_perf_upload_interval", 60))
                .setSaveCount(adSdk.getServerConfig().getInt("wa_perf_save_count", 50))
                .setUploadSwitch(adSdk.getServerConfig().getString("log_upload_switch", ""))
                .setTaskTime(adSdk.getServerConfig().getInt("wa_perf_task_time", 10));

        statsConfig.setSettings(builder.build());

        loadRules(statsConfig.getRulesJson());
    }

    @Override
    protected String getStatsName() {
        return "WaPerformanceStatsManager";
    }

    @Override
    protected boolean isFlushAfterSend() {
        return false;
    }
}
