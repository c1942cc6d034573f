// Stand-in for the Tencent GDT (YLH) ad SDK: its entry. initWithoutStart keeps the app id and the application context;
// start tells the listener it started (on the main thread). getGDTAdManger is the SDK's manager.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.BookedAd;

import adnetworks.AdBook;

public class GDTAdSdk {
    private static final GDTAdManager MANAGER = new GDTAdManager();
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        BookedAd.appContext = context.getApplicationContext();
        appId = id;
    }

    public static void start(final OnStartListener listener) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    listener.onStartFailed(new IllegalStateException("initWithoutStart not called"));
                } else {
                    listener.onStartSuccess();
                }
            }
        });
    }

    public static GDTAdManager getGDTAdManger() {
        return MANAGER;
    }
}
