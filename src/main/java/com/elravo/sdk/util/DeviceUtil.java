/*
 * Makes a random UUID on the first call and keeps it in private shared preferences, so each later
 * call, in this run or later ones, returns the same id.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtil {

    private static final String PREFS_NAME = "noah_sdk_device";
    private static final String KEY_USER_ID = "user_id";

    /**
     * An id made for this install on first use and kept after.
     */
    public static synchronized String getUserId() {
        // The method is synchronized so two first calls at once can't each create and store a
        // different id.
        SharedPreferences prefs = ContextUtil.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }
}
