// Stand-in for the Sigmob ad SDK (com.sigmob.windad): its entry point. init and start tell their listeners, on the
// main thread, that the SDK is ready; loads answer from the ad book (stubs/adnetworks/AdBook, network "smb").
package com.sigmob.windad;

import android.content.Context;

import adnetworks.AdBook;

public class WindAds {
    private static final WindAds SHARED = new WindAds();

    private boolean sensorStatus;
    private WindAdOptions options;

    public static WindAds sharedAds() {
        return SHARED;
    }

    public void setSensorStatus(boolean sensorStatus) {
        this.sensorStatus = sensorStatus;
    }

    public void init(Context context, WindAdOptions options, final OnInitializationListener listener) {
        this.options = options;
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess();
            }
        });
    }

    public void start(final OnStartListener listener) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onStartSuccess();
            }
        });
    }
}
