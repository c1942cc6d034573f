/*
 * Reads and writes single values in named, private SharedPreferences files of the current
 * application. Writes use apply, so the value is in memory at once and reaches disk later, and a
 * get right after a put sees it.
 */
package com.appbox.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * Fetched again on each call; a file that does not exist yet reads as empty, so every getter
     * then returns its default.
     */
    private static SharedPreferences getPrefs(String file) {
        return UserProfile.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String defValue) {
        return getPrefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        getPrefs(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return getPrefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        getPrefs(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String file, String key, int defValue) {
        return getPrefs(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        getPrefs(file).edit().putInt(key, value).apply();
    }
}
