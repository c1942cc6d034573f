/*
 * The result of one executed call: the request, the status code, and the body wrapped as a
 * ResponseBody. code, getCode and getResponseCode all return the same value.
 */
package com.elravo.sdk.common.net.request;

public class HttpResponse {

    private final HttpRequest request;
    private final int code;
    private final ResponseBody body;

    HttpResponse(HttpRequest request, int code, byte[] body) {
        this.request = request;
        this.code = code;
        this.body = new ResponseBody(body);
    }

    public HttpRequest getRequest() {
        return request;
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success. For example 204 gives true, and a 302 that was not followed
        // gives false.
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public int getResponseCode() {
        return code;
    }

    public ResponseBody body() {
        return body;
    }

    public ResponseBody getBody() {
        return body;
    }
}
