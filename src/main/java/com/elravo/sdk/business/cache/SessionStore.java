/*
 * Stores one sid per slot key in a named shared-preferences file and reads it back. saveSid takes
 * the sid from the request data under "key_sid", and getStoredSid returns "" for a slot that has
 * nothing saved.
 */
package com.elravo.sdk.business.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.external.newsharedpreferences.SharedPreferencesUtils;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.common.net.request.HttpRequest;

public class SessionStore {
    private static final String SERVICE_NAME = "noah_sdk_acs_service";
    private static final String SLOT_KEY_PREFIX = "noah_sdk_acs_slot_";

    public static String getStoredSid(AdRequest adRequest) {
        Context context = adRequest.getAdContext().getAppContext();
        String slotKey = adRequest.getSlotKey();
        SharedPreferences prefs = SharedPreferencesUtils.getSharedPreferences(context, SERVICE_NAME);
        // Unsaved slots read as "", so callers cannot tell a missing sid from a blank one.
        return prefs.getString(SLOT_KEY_PREFIX + slotKey, "");
    }

    public static void saveSid(AdRequest adRequest, HttpRequest httpRequest) {
        Context context = adRequest.getAdContext().getAppContext();
        String slotKey = adRequest.getSlotKey();
        SharedPreferences prefs = SharedPreferencesUtils.getSharedPreferences(context, SERVICE_NAME);
        SharedPreferences.Editor editor = prefs.edit();
        // A missing or non-String value is saved as "", which overwrites any sid stored earlier
        // for the slot.
        editor.putString(SLOT_KEY_PREFIX + slotKey, extractSid(httpRequest));
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate read sees the new value.
        editor.apply();
    }

    private static String extractSid(HttpRequest httpRequest) {
        Object sidObj = httpRequest.getRequestData().get("key_sid");
        return sidObj instanceof String ? (String) sidObj : "";
    }

}
