/*
 * Holds one stats record as key/value parameters and writes it as a single line. Every read of the
 * map is synchronized on the map itself.
 */
package com.elravo.sdk.common.model;

import com.elravo.baseutil.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of a WA log: k=v pairs, written as one line separated by '`'.
 */
public class StatsRecord {

    public static final String KEY_CATEGORY = "ev_ct";
    public static final String KEY_ACTION = "ev_ac";

    /**
     * A LinkedHashMap keeps insertion order, so toString writes the pairs in the order they were
     * put. Any code that touches the map should lock on it, as getParam and toString do.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    public String getParam(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        synchronized (params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every pair except the first. Two pairs give
                // "k1=v1`k2=v2" and no trailing separator.
                if (sb.length() > 0) {
                    sb.append('`');
                }
                sb.append(StringUtil.transferredWaString(entry.getKey())).append('=')
                        .append(StringUtil.transferredWaString(entry.getValue()));
            }
        }
        return sb.toString();
    }
}
