/*
 * A fluent builder that collects a quick-app URL, a callback and four string maps: headers,
 * params, extras and options. Each adder replaces the value of a key that is already present, and
 * every setter returns this for chaining. The fields are package-private and so can be reached
 * from PreloadRequest, which build() creates in this package.
 */
package com.oplus.instant.router.request;

import com.oplus.instant.router.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a request for a quick-app URL (e.g. hap://app/com.example.game/page?k=v).
 */
public class RequestBuilder {
    Map<String, String> headers = new HashMap<>();
    Map<String, String> params = new HashMap<>();
    Map<String, String> extras = new HashMap<>();
    Map<String, String> options = new HashMap<>();
    Callback callback;
    String url;

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public RequestBuilder addOption(String key, String value) {
        options.put(key, value);
        return this;
    }

    public PreloadRequest build() {
        return new PreloadRequest(this);
    }
}
