/*
 * Drops every request silently; neither method calls the listener, so callers get no callback at
 * all.
 */
package com.elravo.adn.huichuan.utils.http;

import java.util.Map;

public class NoopHttpClient extends AbstractHttpClient {

    @Override
    public void post(String url, int conTimeoutMills, Map<String, String> headers, byte[] body, HttpListener listener) {
    }

    @Override
    public void get(String url, Map<String, String> headers, Map<String, Object> requestData, HttpListener listener) {
    }
}
