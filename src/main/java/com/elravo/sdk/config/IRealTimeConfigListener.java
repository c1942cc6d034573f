package com.elravo.sdk.config;

import org.json.JSONObject;

/**
 * Told how a real-time config request of a slot ended.
 */
public interface IRealTimeConfigListener {

    void onSuccess(String slotKey, JSONObject data, long duration, long time);

    void onFail(String slotKey, int errorCode, String errorMsg, long duration, long time);
}
