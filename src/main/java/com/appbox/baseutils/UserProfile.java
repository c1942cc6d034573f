package com.appbox.baseutils;

import android.content.Context;

public class UserProfile {
    private static Context context;

    public static synchronized Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                LogUtils.log("UserProfile", "currentApplication: " + e);
            }
        }
        return context;
    }
}
