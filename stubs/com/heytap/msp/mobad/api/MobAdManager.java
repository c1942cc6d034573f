// Stand-in for the OPPO (HeyTap) union ad SDK (com.heytap.msp.mobad.api): its entry point. init tells the listener, on
// the main thread, that the SDK is ready; loads answer from the ad book (stubs/adnetworks/AdBook, network "op").
package com.heytap.msp.mobad.api;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInitListener;

import adnetworks.AdBook;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    private String appId;
    private InitParams params;

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params, final IInitListener listener) {
        this.appId = appId;
        this.params = params;
        // Init never fails in this stub, unlike the SDK, which can report onFailed.
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void exit(Activity activity) {
        appId = null;
        params = null;
    }
}
