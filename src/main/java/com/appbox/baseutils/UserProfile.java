/*
 * Finds this process's Application by reflection on the platform's ActivityThread, so no context
 * has to be passed in; any reflection failure is logged and gives null.
 */
package com.appbox.baseutils;

import android.content.Context;

public class UserProfile {

    // the application of this process
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogUtils.log("UserProfile", "currentApplication: " + e);
            return null;
        }
    }
}
