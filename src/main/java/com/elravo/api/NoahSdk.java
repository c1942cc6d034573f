package com.elravo.api;

import android.app.Application;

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

    public static synchronized void init(Application application, NoahSdkConfig config, GlobalConfig globalConfig) {
        if (AdSdkBase.getInstance() instanceof NoahAdContext) {
            return;
        }
        NoahAdContext context = new NoahAdContext(application, config, globalConfig, new LocalSdkClassLoader());
        application.registerActivityLifecycleCallbacks(ActivityLifecycleDispatcher.getInstance());
        ServiceBootstrap.initServices();
        ConfigFetcher.fetchAppConfig(context);
    }

}
