package com.elravo.api;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elravo.adn.huichuan.api.HuichuanConfig;

import com.elravo.remote.LocalSdkClassLoader;
import com.elravo.sdk.business.ad.ActivityLifecycleDispatcher;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.ConfigFetcher;
import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.service.ServiceBootstrap;

/**
 * The SDK's entry: sets it up for the app and fetches the mediation config of the app's slots.
 */
public class NoahSdk {

    /**
     * Synchronized, so two threads cannot both pass the check below and set up twice.
     */
    public static synchronized void init(Application application, NoahSdkConfig config, GlobalConfig globalConfig) {
        // Later calls return without change once the instance is a NoahAdContext. Their configs
        // are ignored.
        if (AdSdkBase.getInstance() instanceof NoahAdContext) {
            return;
        }
        // The context is built first, before the lifecycle callbacks, Huichuan, the services and
        // the config fetch.
        NoahAdContext context = new NoahAdContext(application, config, globalConfig, new LocalSdkClassLoader());
        application.registerActivityLifecycleCallbacks(ActivityLifecycleDispatcher.getInstance());
        initHuichuan(application, config);
        ServiceBootstrap.initServices();
        // Runs last, after Huichuan and the services are set up.
        ConfigFetcher.fetchAppConfig(context);
    }

    /**
     * Sets up the SDK's own ad network (Huichuan) with what the app gives: its context, package, name, version, the
     * app key and the OAID of the outer settings.
     */
    private static void initHuichuan(Application application, NoahSdkConfig config) {
        // The app key is null if the host app did not set one.
        HuichuanConfig.HuichuanConfigBuilder builder = new HuichuanConfig.HuichuanConfigBuilder()
                .setAppContext(application)
                .setPackageName(application.getPackageName())
                .setAppName(String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager())))
                .setAppKey(config.getAppKey());
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // The version code is passed as a string next to the version name.
            builder.setAppVersion(String.valueOf(info.versionCode)).setAppVersionName(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // an installed app always finds itself; without it the version stays empty
        }
        final NoahSdkConfig.NoahOuterSettings outerSettings = config.getOuterSettings();
        // Without outer settings, Huichuan gets no OAID provider.
        if (outerSettings != null) {
            builder.setOaidProvider(new HuichuanConfig.OaidProvider() {
                @Override
                public String getOAID() {
                    // Read from the host app on each call, not cached.
                    return outerSettings.getOAID();
                }

                @Override
                public String getOAID2() {
                    return outerSettings.getOAID2();
                }
            });
        }
        // Runs only after every setter above.
        builder.init();
    }

}
