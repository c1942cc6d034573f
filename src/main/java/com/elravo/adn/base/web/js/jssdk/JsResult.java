package com.elravo.adn.base.web.js.jssdk;

import org.json.JSONObject;

/**
 * The result of a JS API call: a status and the data handed to the page.
 */
public class JsResult {

    /**
     * The page receives the ordinal (OK 0, INVALID_PARAM 1, UNKNOWN_ERROR 2), so the order must
     * not change.
     */
    public enum Status {
        OK,
        INVALID_PARAM,
        UNKNOWN_ERROR
    }

    private final Status status;
    private final String data;

    public JsResult(Status status, String data) {
        this.status = status;
        // Null data becomes "", so the page never receives null.
        this.data = data != null ? data : "";
    }

    public JsResult(Status status, JSONObject data) {
        // A null object also gives "".
        this(status, data != null ? data.toString() : "");
    }

    public Status getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
