/*
 * Gets the process's Application by reflectively calling ActivityThread.currentApplication. It
 * returns null if that lookup fails for any reason, so callers must handle null.
 */
package com.elravo.sdk.util;

import android.app.Application;

import java.lang.reflect.Method;

public class ContextUtil {

    /**
     * The application of this process, from the framework's ActivityThread.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getDeclaredMethod("currentApplication");
            return (Application) currentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
