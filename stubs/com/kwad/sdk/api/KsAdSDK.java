// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): its entry point. start() tells the config's start callback that the
// SDK started; loads answer from the ad book (stubs/adnetworks/AdBook, network "ks").
package com.kwad.sdk.api;

import android.content.Context;

import adnetworks.AdBook;

public class KsAdSDK {
    private static SdkConfig config;
    private static KsLoadManager loadManager;

    public static void init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        loadManager = new KsLoadManager();
    }

    public static void start() {
        final KsInitCallback callback = config == null ? null : config.startCallback;
        if (callback != null) {
            AdBook.answer(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /** The load manager, or null before init. */
    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
