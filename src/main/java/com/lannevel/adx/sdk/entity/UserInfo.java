package com.lannevel.adx.sdk.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The user facts the app hands the exchange (free-form JSON); the bid requests carry them.
 */
public final class UserInfo {
    private final JSONObject json;

    private UserInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * Parses the facts; malformed JSON gives none.
     */
    public static UserInfo fromJson(String text) {
        // A null result from the parser and a failed parse both end as an empty object. So toJson
        // and toString never meet null.
        JSONObject json = null;
        try {
            json = JSON.parseObject(text);
        } catch (Exception e) {
            // no facts
        }
        return new UserInfo(json == null ? new JSONObject() : json);
    }

    /**
     * Returns the held object itself, so changes made by a caller show in later toString output.
     */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toJSONString();
    }
}
