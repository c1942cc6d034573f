/*
 * The application entry point. It publishes itself and its process name in static fields,
 * initializes ContextProvider, and registers UnionActivityUtils for activity lifecycle callbacks.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.g.is.ContextProvider;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

public class BaseApplication extends Application {
    public static Application mApplication;
    public static String processName;

    public static Context getContext() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any reader of getContext from this point on sees the application.
        mApplication = this;
        processName = currentProcessName();
        ContextProvider.init(this);
        registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
    }

    private String currentProcessName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Null when ActivityManager reports no processes or none of them matches this pid.
        return null;
    }
}
