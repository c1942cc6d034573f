/*
 * Process-wide singleton that reads strings from a private shared-preferences file named after the
 * app package, returning an empty string for missing keys.
 */
package com.lannevel.stat.boxtracker.id;

import android.content.Context;
import android.content.SharedPreferences;

public class UserProfile {
    private static UserProfile instance;
    private static SharedPreferences prefs;

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static synchronized UserProfile getInstance(Context context) {
        if (instance == null) {
            instance = new UserProfile(context);
        }
        return instance;
    }

    private UserProfile(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        synchronized (prefs) {
            return prefs.getString(key, "");
        }
    }
}
