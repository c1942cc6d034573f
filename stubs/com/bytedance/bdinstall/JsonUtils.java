// Stand-in for the ByteDance install/device-register SDK (bdinstall): its JSON helpers.
package com.bytedance.bdinstall;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {
    // Copies every key of source into dest.
    public static void merge(JSONObject dest, JSONObject source) {
        if (dest == null || source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                dest.put(key, source.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }

    // Puts the value unless it is empty.
    public static void put(JSONObject dest, String key, String value) {
        if (dest == null || key == null || value == null || value.length() == 0) {
            return;
        }
        try {
            dest.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
