package com.elravo.sdk.business.config.server;

import android.os.SystemClock;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.common.net.request.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the GET request for the real-time config of a request's slot. The request keeps its start time
 * ("key_start_time") and session id ("key_sid") in its request data for the response handling.
 */
public class ConfigRequestFactory {

    /**
     * 10 s, used for both connect and read.
     */
    private static final long TIMEOUT = 10000L;

    private final AdRequest adRequest;
    private final Map<String, String> extraParams;

    public ConfigRequestFactory(AdRequest adRequest, Map<String, String> extraParams) {
        this.adRequest = adRequest;
        this.extraParams = extraParams;
    }

    /**
     * @param url       the real-time config url
     * @param useCaches whether the response may come from the http cache
     * @param sid       the session id the server gave this slot last time, may be empty
     * @param withSlot  whether the app key and slot key are sent
     */
    public HttpRequest buildRequest(String url, boolean useCaches, String sid, boolean withSlot) {
        Map<String, String> params = new LinkedHashMap<>();
        // Without withSlot, the URL carries neither the app key nor the slot key.
        if (withSlot) {
            params.put("app_key", adRequest.getAppKey());
            params.put("slot_key", adRequest.getSlotKey());
        }
        // sid goes into the URL only when non-empty, but it is always stored as a string below (""
        // for null).
        if (StringUtil.isNotEmpty(sid)) {
            params.put("sid", sid);
        }
        // Put last, so extra params with the same name replace app_key, slot_key or sid.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = HttpRequest.builder().get().url(appendParams(url, params))
                .connectTimeout(TIMEOUT).readTimeout(TIMEOUT).build();
        request.setUseCaches(useCaches);
        // Uptime does not jump with wall-clock changes, so the response handling can subtract it
        // from a later uptime.
        request.getRequestData().put("key_start_time", SystemClock.uptimeMillis());
        request.getRequestData().put("key_sid", sid != null ? sid : "");
        return request;
    }

    private static String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        boolean first = !url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are dropped. Keys are appended as they are; only values are encoded.
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(first ? '?' : '&').append(entry.getKey()).append('=').append(encode(entry.getValue()));
            first = false;
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so the raw value is returned only in theory.
            return value;
        }
    }
}
