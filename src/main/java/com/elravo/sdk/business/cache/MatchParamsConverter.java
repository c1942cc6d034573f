package com.elravo.sdk.business.cache;

import com.elravo.sdk.service.AdMatchParams;

import java.util.Map;

/**
 * Turns the match params of an ad into the conditions of the price-discount config (remote tag 3), read for its
 * "discount" value.
 */
public class MatchParamsConverter {

    private MatchParamsConverter() {
    }

    public static Map<String, String> toMap(AdMatchParams params) {
        Map<String, String> conditions = RemoteConfigMatcher.toConditions(params);
        // Adds the ad's price and asks for tag 3's "discount" value; these keys overwrite any of
        // the same name.
        conditions.put("price", String.valueOf(params.price));
        conditions.put(RemoteConfigMatcher.KEY_REMOTE_TAG, "3");
        conditions.put(RemoteConfigMatcher.KEY_RETURN_KEY, "discount");
        return conditions;
    }
}
