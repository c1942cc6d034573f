package com.appbox.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static SharedPreferences getPrefs(String file) {
        return UserProfile.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String defValue) {
        return getPrefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        getPrefs(file).edit().putString(key, value).apply();
    }
}
