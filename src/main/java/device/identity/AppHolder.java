/*
 * A singleton that gives an application context by calling AppContextHolder.initialize() before
 * each read of its context field.
 */
package device.identity;

import android.content.Context;

import app.deviceid.util.AppContextHolder;

public class AppHolder {
    private static final AppHolder instance = new AppHolder();

    public static AppHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        AppContextHolder.initialize();
        return AppContextHolder.context;
    }
}
