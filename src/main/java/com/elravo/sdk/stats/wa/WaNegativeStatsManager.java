/*
 * Configures a tracker from wa_negative_ server settings with its own data directory and flushes
 * after every successful send. Event buffering, sampling and uploading all come unchanged from
 * WaStatsManager. Only the storage location, the server keys used for setup, and the flush rule
 * are set here.
 */
package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.stats.common.StatsConfig;

public class WaNegativeStatsManager extends WaStatsManager {

    private static final String negativeDataDir = "noah_ads/wa_negative_data";

    public WaNegativeStatsManager(AdSdkBase adSdk, StatsConfig statsConfig) {
        super(adSdk, statsConfig);
    }

    @Override
    public void configure() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        // These are the same settings the other trackers use, but each value comes from a
        // wa_negative_ key. log_upload_switch is the one key shared by all of them.
        builder.setDataDir(getDataDir())
                .setUploadUrl(adSdk.getServerConfig().getString("wa_negative_upload_url", "https://sdk-log.example/sdk_log"))
                .setDelFileCount(adSdk.getServerConfig().getInt("wa_negative_del_file_count", 20))
                .setUploadMaxLength(adSdk.getServerConfig().getInt("wa_negative_upload_max_length", 2048))
                .setFileCount(adSdk.getServerConfig().getInt("wa_negative_file_count", 100))
                .setSaveInterval(adSdk.getServerConfig().getInt("wa_negative_save_interval", 60))
                .setDays(adSdk.getServerConfig().getInt("wa_negative_days", 7))
                .setUploadInterval(adSdk.getServerConfig().getInt("wa_negative_upload_interval", 60))
                .setSaveCount(adSdk.getServerConfig().getInt("wa_negative_save_count", 50))
                .setUploadSwitch(adSdk.getServerConfig().getString("log_upload_switch", ""))
                .setTaskTime(adSdk.getServerConfig().getInt("wa_negative_task_time", 10));

        statsConfig.setSettings(builder.build());

        // The sampling rules are parsed in a background task, so the previous rules apply until it
        // runs.
        loadRules(statsConfig.getRulesJson());
    }

    protected String getDataDir() {
        return negativeDataDir;
    }

    @Override
    protected String getStatsName() {
        return "WaBusinessStatsManager";
    }

    @Override
    protected boolean isFlushAfterSend() {
        return true;
    }
}
