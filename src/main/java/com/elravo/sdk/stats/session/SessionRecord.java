/*
 * Holds one performance session until it can be written out. Setters fill the id, the start and
 * end parameter objects and the status, and addAction appends action objects in call order. Only a
 * record whose status is STATUS_ENDED reports itself ready to save; toJson then gives its saved
 * form.
 */
package com.elravo.sdk.stats.session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One performance session: its start and end parameters and the actions between; saved once ended (status 2).
 */
public class SessionRecord {

    public static final int STATUS_STARTED = 1;
    public static final int STATUS_ENDED = 2;

    private int status;
    private String sessionId;
    private JSONObject startParams;
    private JSONObject endParams;
    private final JSONArray actions = new JSONArray();

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartParams(JSONObject startParams) {
        this.startParams = startParams;
    }

    public void setEndParams(JSONObject endParams) {
        this.endParams = endParams;
    }

    public void addAction(JSONObject action) {
        actions.put(action);
    }

    /**
     * A record still at STATUS_STARTED, or one whose status was never set (0), is not saved.
     */
    public boolean isReadyToSave() {
        return status == STATUS_ENDED;
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so missing start or end
     * parameters leave their key out and do not write a null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);
            json.put("start", startParams);
            json.put("end", endParams);
            json.put("actions", actions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
