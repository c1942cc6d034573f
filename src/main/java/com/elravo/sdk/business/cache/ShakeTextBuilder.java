package com.elravo.sdk.business.cache;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the shake hint text: the text of the first shaking config that matches, with each "${name}" in it
 * replaced by the variable of that name.
 */
public class ShakeTextBuilder {

    private ShakeTextBuilder() {
    }

    public static String build(List<JSONObject> configs, Map<String, String> variables) {
        // The variables are also the match conditions, so they pick the config as well as fill it.
        String text = RemoteConfigMatcher.matchValue(configs, variables);
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            // Null variables, and placeholders with no variable, stay as written. "Shake ${n}"
            // with n = "3" gives "Shake 3".
            if (entry.getValue() != null) {
                text = text.replace("${" + entry.getKey() + "}", entry.getValue());
            }
        }
        return text;
    }
}
