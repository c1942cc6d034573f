/*
 * Static facade that forwards every request to one swappable AbstractHttpClient. That client is a
 * NoahHttpClient until setDelegate replaces it for all later calls.
 */
package com.elravo.adn.huichuan.utils.http;

import java.util.Map;

public class HttpManager {

    /**
     * Value is in milliseconds. Clients use it when a caller's connect timeout is zero or
     * negative, and as the fixed timeout on GET requests.
     */
    public static final int DEFAULT_TIMEOUT = 25000;

    private static AbstractHttpClient delegate = new NoahHttpClient();

    public static void setDelegate(AbstractHttpClient delegate) {
        HttpManager.delegate = delegate;
    }

    public static void post(String url, int connTimeOut, Map<String, String> headers, byte[] body, HttpListener listener) {
        delegate.post(url, connTimeOut, headers, body, listener);
    }

    public static void post(String url, int connTimeOut, byte[] body, HttpListener listener) {
        delegate.post(url, connTimeOut, null, body, listener);
    }

    public static void get(String url, HttpListener listener) {
        get(url, null, null, listener);
    }

    public static void get(String url, Map<String, String> headers, Map<String, Object> requestData, HttpListener listener) {
        delegate.get(url, headers, requestData, listener);
    }
}
