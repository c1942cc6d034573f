/*
 * Builds and holds the app-wide SDK state that requests reach through getAdContext. The base SDK
 * is initialised first, then the stored config is migrated and a config model is chosen. Local
 * config and four stats managers are created after that. The order matters because the stats
 * managers read their sampling rules from the server config, which must already be assigned. The
 * getters then only return what the constructor built.
 */
package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;

import com.elravo.api.GlobalConfig;
import com.elravo.api.NoahSdkConfig;
import com.elravo.remote.ISdkClassLoader;
import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.service.BaseConfigModel;
import com.elravo.sdk.service.ConfigModel;
import com.elravo.sdk.service.NewConfigModel;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.session.SessionStatsManager;
import com.elravo.sdk.stats.wa.WaBusinessStatsManager;
import com.elravo.sdk.stats.wa.WaNegativeStatsManager;
import com.elravo.sdk.stats.wa.WaPerformanceStatsManager;
import com.elravo.sdk.stats.wa.WaStatsManager;
import com.elravo.sdk.util.LoadFlow;

/**
 * The SDK context of the app: its config model (server and SDK config), local config and stats managers.
 */
public class NoahAdContext extends AdSdkBase {

    /**
     * Requests report this as their SDK API version through getSdkApiVer.
     */
    public static final String SDK_VERSION = "11.4.4011";
    private static final String KEY_SAMPLE_RULES = "wa_sample_rules";

    private final NoahSdkConfig noahSdkConfig;
    private final LoadFlow loadFlow = new LoadFlow();
    private final WaBusinessStatsManager waStatsManager;
    private final WaPerformanceStatsManager freqWaStatsManager;
    private final WaNegativeStatsManager eventWaStatsManager;
    private final SessionStatsManager sessionStatsManager;

    /**
     * Sets the SDK up for the app: AdSdkBase.init, the config model (the new per-slot model once the old
     * single-file config is migrated), then the stats managers, configured from the server config.
     */
    public NoahAdContext(Application app, NoahSdkConfig sdkConfig, GlobalConfig globalConfig, ISdkClassLoader loader) {
        // Base initialisation comes first, so the config models below receive a context whose base
        // setup is already done.
        AdSdkBase.init(app, globalConfig, null, loader);
        this.noahSdkConfig = sdkConfig;
        Context context = app.getApplicationContext();
        // Migration runs before the model is chosen, so shouldUseNewConfigModel sees the migrated
        // state.
        NewConfigModel.migrateOldConfig(context);
        BaseConfigModel configModel = NewConfigModel.shouldUseNewConfigModel(context)
                ? new NewConfigModel(context, this) : new ConfigModel(context, this);
        // One model object serves as both the server config and the SDK config.
        serverConfig = configModel;
        setSdkConfig(configModel);
        localConfig = new LocalConfig(context, sdkConfig.getAppKey());

        // Read once, here. Each of the three WA managers gets its own StatsConfig built from these
        // rules, while the session manager's StatsConfig is built from null.
        String rules = serverConfig.getString(KEY_SAMPLE_RULES, "");
        waStatsManager = new WaBusinessStatsManager(this, new StatsConfig(rules));
        freqWaStatsManager = new WaPerformanceStatsManager(this, new StatsConfig(rules));
        eventWaStatsManager = new WaNegativeStatsManager(this, new StatsConfig(rules));
        sessionStatsManager = new SessionStatsManager(this, new StatsConfig(null));
        // Managers are configured only after all four exist.
        waStatsManager.configure();
        freqWaStatsManager.configure();
        eventWaStatsManager.configure();
        sessionStatsManager.configure();
        // The performance manager is registered as a listener of the business manager after both
        // have been configured.
        waStatsManager.addListener(freqWaStatsManager);
    }

    public String getAppKey() {
        return noahSdkConfig.getAppKey();
    }

    public NoahSdkConfig getNoahSdkConfig() {
        return noahSdkConfig;
    }

    @Override
    public SessionStatsManager getSessionStatsManager() {
        return sessionStatsManager;
    }

    @Override
    public WaStatsManager getWaStatsManager() {
        return waStatsManager;
    }

    @Override
    public LoadFlow getLoadFlow() {
        return loadFlow;
    }

    /**
     * The freq getter returns the performance manager, and the event getter returns the negative
     * manager.
     */
    @Override
    public WaStatsManager getFreqWaStatsManager() {
        return freqWaStatsManager;
    }

    @Override
    public WaStatsManager getEventWaStatsManager() {
        return eventWaStatsManager;
    }

    @Override
    public LocalConfig getLocalConfig() {
        return localConfig;
    }
}
