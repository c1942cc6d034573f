/*
 * A plain IRequest holding the method, url, headers, body, SDK-internal data, timeouts and the
 * redirect and cache flags. Its fields are package-private, so the client and the factory in this
 * package read and set them directly. Instances come from the builder or from from(), and the
 * client sends them as they are.
 */
package com.elravo.sdk.common.net.request;

import com.elravo.api.delegate.IRequest;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest implements IRequest {

    String method = "GET";
    String url;
    final Map<String, String> headers = new HashMap<>();
    byte[] body;
    final Map<String, Object> requestData = new HashMap<>();
    /**
     * Both timeouts default to 15000 ms. A new request is GET, follows redirects and does not use
     * caches.
     */
    long connectTimeout = 15000L;
    long readTimeout = 15000L;
    boolean followRedirects = true;
    boolean useCaches;

    HttpRequest() {
    }

    /**
     * An HttpRequest passed in is returned as the same object, so later changes through the result
     * also change the caller's request. Any other IRequest is copied field by field. Its header
     * and request-data maps are copied only when they are not null and stay empty otherwise.
     */
    static HttpRequest from(IRequest request) {
        if (request instanceof HttpRequest) {
            return (HttpRequest) request;
        }
        HttpRequest copy = new HttpRequest();
        copy.method = request.getMethod();
        copy.url = request.getUrl();
        if (request.getHeaders() != null) {
            copy.headers.putAll(request.getHeaders());
        }
        copy.body = request.getBody();
        if (request.getRequestData() != null) {
            copy.requestData.putAll(request.getRequestData());
        }
        copy.connectTimeout = request.getConnectTimeout();
        copy.readTimeout = request.getReadTimeout();
        copy.followRedirects = request.getFollowRedirects();
        copy.useCaches = request.isUseCaches();
        return copy;
    }

    /**
     * This and newBuilder do the same thing: each call starts a fresh builder around a new default
     * request.
     */
    public static HttpRequestBuilder builder() {
        return new HttpRequestBuilder();
    }

    public static HttpRequestBuilder newBuilder() {
        return new HttpRequestBuilder();
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean getFollowRedirects() {
        return followRedirects;
    }

    @Override
    public long getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public long getReadTimeout() {
        return readTimeout;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made through it change the headers the client will
        // send.
        return headers;
    }

    @Override
    public String getHeader(String name) {
        return headers.get(name);
    }

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    /**
     * Values that travel with the request inside the SDK (start time, session id ...), not sent.
     */
    @Override
    public Map<String, Object> getRequestData() {
        return requestData;
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    @Override
    public boolean isUseCaches() {
        return useCaches;
    }

    /**
     * Every call changes one shared HttpRequest, and build hands back that same object. A second
     * build returns the same instance, and builder calls made after build still change it.
     */
    public static class HttpRequestBuilder {
        private final HttpRequest request = new HttpRequest();

        public HttpRequestBuilder get() {
            // Setting the body to null keeps the client from opening an output stream for a GET.
            request.method = "GET";
            request.body = null;
            return this;
        }

        public HttpRequestBuilder url(String url) {
            request.url = url;
            return this;
        }

        public HttpRequestBuilder connectTimeout(long millis) {
            request.connectTimeout = millis;
            return this;
        }

        public HttpRequestBuilder readTimeout(long millis) {
            request.readTimeout = millis;
            return this;
        }

        public HttpRequest build() {
            return request;
        }
    }
}
