/*
 * Gathers string key/value pairs through chainable setters and serializes them in build() as one
 * flat JSON object string; setScene and setTraceId are shorthand for the keys "m" and "t".
 */
package com.oplus.instant.router.request;

import com.oplus.instant.router.Instant;
import com.oplus.instant.router.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Instant.FromBuilder {
    /**
     * Setting a key again overwrites its value, so the last set wins, including for "m" and "t".
     */
    private Map<String, String> fields = new HashMap<>();

    @Override
    public String build() {
        JSONObject obj = new JSONObject();
        try {
            for (String key : fields.keySet()) {
                obj.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            Logger.logThrowable("FromBuilderImpl", e);
        }
        return obj.toString();
    }

    @Override
    public Instant.FromBuilder set(String key, String value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public Instant.FromBuilder setScene(String scene) {
        fields.put("m", scene);
        return this;
    }

    @Override
    public Instant.FromBuilder setTraceId(String traceId) {
        fields.put("t", traceId);
        return this;
    }
}
