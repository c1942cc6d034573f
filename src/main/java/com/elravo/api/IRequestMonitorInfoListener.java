/*
 * Gets monitor data as a JSON array on success, or a bare error call.
 */
package com.elravo.api;

import org.json.JSONArray;

public interface IRequestMonitorInfoListener {

    void onSuccess(JSONArray dataArray);

    void onError();
}
