/*
 * Base contract for the pluggable HTTP clients that HttpManager forwards to. Subclasses can report
 * results through the static notify helpers, which do nothing when the listener is null.
 */
package com.elravo.adn.huichuan.utils.http;

import java.util.Map;

public abstract class AbstractHttpClient {

    public abstract void post(String url, int conTimeoutMills, Map<String, String> headers, byte[] body, HttpListener listener);

    public abstract void get(String url, Map<String, String> headers, Map<String, Object> requestData, HttpListener listener);

    protected static void notifyError(HttpListener listener, Throwable e, String errorCode) {
        if (listener == null) {
            return;
        }

        listener.onError(e, errorCode);
    }

    /**
     * UrlConnectionHttpClient passes the length of the body array here as contentLength.
     */
    protected static void notifyBody(HttpListener listener, int responseCode, byte[] body, int contentLength) {
        if (listener == null) {
            return;
        }

        listener.onBodyReceived(responseCode, body, contentLength);
    }
}
