// Stand-in for the Pangle (CSJ) ad SDK: its entry. init keeps the config and the application context; start tells the
// callback it started (on the main thread; fail 4000 when init was not called). getAdManager makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adnetworks.AdBook;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        BookedAd.appContext = context.getApplicationContext();
        config = adConfig;
    }

    public static void start(final Callback callback) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    callback.fail(4000, "init not called");
                } else {
                    callback.success();
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
