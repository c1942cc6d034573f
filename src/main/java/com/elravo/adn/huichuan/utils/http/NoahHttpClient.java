/*
 * Sends requests through the SDK's HttpRequestClient. Each call fills a RequestBuilder2, wraps it
 * in a RequestAdapter that answers the SDK's IRequest getters, and enqueues it with a callback.
 * Failures reach the HttpListener with one fixed error code, and responses are read fully into a
 * byte array before onBodyReceived. A GET url may end with a marker suffix that turns off redirect
 * following, while POST always follows redirects.
 */
package com.elravo.adn.huichuan.utils.http;

import com.elravo.api.delegate.IRequest;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpRequestClient;
import com.elravo.sdk.common.net.request.HttpRequestListener;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用了 Noah SDK 封装的 HttpRequestClient
 */
public class NoahHttpClient extends AbstractHttpClient {

    /**
     * headers must be a HashMap or null because of the cast below; putHeaders skips a null map.
     * The connect timeout falls back to 25000 ms when it is not positive, and the read timeout is
     * always 25000 ms.
     */
    @Override
    public void post(String url, int connTimeOut, Map<String, String> headers, byte[] body, final HttpListener requestResultListener) {
        new HttpRequestClient()
                .newCall(new RequestAdapter.RequestBuilder2()
                        .setMethod("POST")
                        .setUrl(url)
                        .putHeaders(((HashMap<String, String>) headers))
                        .setBody(body)
                        .setConnectTimeout(connTimeOut > 0 ? connTimeOut : HttpManager.DEFAULT_TIMEOUT)
                        .setReadTimeout(HttpManager.DEFAULT_TIMEOUT)
                        .setFollowRedirects(true)
                        .build())
                .enqueue(new HttpRequestListener() {

                    @Override
                    public void onFailure(HttpRequest httpRequest, RequestError requestError) {
                        notifyRequestError(requestResultListener, requestError);
                    }

                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        notifyResponse(requestResultListener, httpResponse);
                    }
                });
    }

    /**
     * The GET path takes no caller timeout: connect and read timeouts are both
     * HttpManager.DEFAULT_TIMEOUT, and requestData is handed to the SDK as is.
     */
    @Override
    public void get(String url, Map<String, String> headers, Map<String, Object> requestData, final HttpListener requestResultListener) {
        boolean followRedirect = true;
        // the marker suffix disables redirects and is stripped from the url
        if (url != null && url.endsWith("&__should_not_follow_redirect__=1")) {
            followRedirect = false;
            url = url.substring(0, url.length() - 33);
        }

        new HttpRequestClient()
                .newCall(new RequestAdapter.RequestBuilder2()
                        .setMethod("GET")
                        .setUrl(url) // 默认处理重定向
                        .putHeaders(((HashMap<String, String>) headers))
                        .setConnectTimeout(HttpManager.DEFAULT_TIMEOUT)
                        .setReadTimeout(HttpManager.DEFAULT_TIMEOUT)
                        .setRequestData(requestData)
                        .setFollowRedirects(followRedirect)
                        .build())
                .enqueue(new HttpRequestListener() {

                    @Override
                    public void onFailure(HttpRequest httpRequest, RequestError requestError) {
                        // error 3009 is dropped without notifying the listener
                        if (requestError.getErrorCode() == 3009) {
                            return;
                        }
                        notifyRequestError(requestResultListener, requestError);
                    }

                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        notifyResponse(requestResultListener, httpResponse);
                    }
                });
    }

    /**
     * Every failure uses the code "CONNECTION_ERROR_RESPONSE_CODE_IO_EXCEPTION", with the SDK's
     * RequestError passed as the throwable.
     */
    private void notifyRequestError(HttpListener requestResultListener, Exception e) {
        if (requestResultListener == null) {
            return;
        }

        requestResultListener.onError(e, "CONNECTION_ERROR_RESPONSE_CODE_IO_EXCEPTION");
    }

    /**
     * Reads the whole response body into memory. The listener gets onBodyReceived for any status
     * code, including non-2xx, and gets onError when the body yields no bytes or reading throws
     * IOException.
     */
    private void notifyResponse(HttpListener requestResultListener, HttpResponse httpResponse) {
        if (requestResultListener == null) {
            return;
        }

        byte[] bytes;
        try {
            bytes = httpResponse.getBody().getBytes();
            if (bytes != null) {
                requestResultListener.onBodyReceived(httpResponse.getResponseCode(), bytes, bytes.length);
            } else {
                // A null byte array is reported with a null throwable, so listeners must accept
                // onError(null, code).
                requestResultListener.onError(null, "CONNECTION_ERROR_RESPONSE_CODE_IO_EXCEPTION");
            }
        } catch (IOException e) {
            requestResultListener.onError(e, "CONNECTION_ERROR_RESPONSE_CODE_IO_EXCEPTION");
        }
    }

    /**
     * Adapts a RequestBuilder2 to the SDK's IRequest by reading the builder's fields on each call,
     * so the adapter keeps no copy of its own.
     */
    public static class RequestAdapter implements IRequest {

        private final RequestBuilder2 builder;

        /**
         * Private, so instances come only from RequestBuilder2.build().
         */
        private RequestAdapter(RequestBuilder2 builder) {
            this.builder = builder;
        }

        /**
         * Mutable builder with chained setters. Unset timeouts stay 0, unset booleans stay false,
         * and unset method, url, body and requestData stay null.
         */
        public static class RequestBuilder2 {
            /**
             * Final and created eagerly, so getHeaders never returns null.
             */
            private final HashMap<String, String> headers = new HashMap<>();
            private String method;
            private String url;
            private long connectTimeout;
            private long readTimeout;
            private byte[] body;
            private Map<String, Object> requestData;
            private boolean followRedirects;
            private boolean useCaches;

            public RequestBuilder2() {
            }

            public RequestBuilder2 setUrl(String url) {
                this.url = url;
                return this;
            }

            public RequestBuilder2 setMethod(String method) {
                this.method = method;
                return this;
            }

            public RequestBuilder2 setConnectTimeout(long connectTimeout) {
                this.connectTimeout = connectTimeout;
                return this;
            }


            public RequestBuilder2 setReadTimeout(long readTimeout) {
                this.readTimeout = readTimeout;
                return this;
            }

            /**
             * Merges into the existing headers, so a key that is already present is overwritten by
             * the new value; a null map adds nothing.
             */
            public RequestBuilder2 putHeaders(HashMap<String, String> headers) {
                if (headers != null) {
                    this.headers.putAll(headers);
                }
                return this;
            }

            public RequestBuilder2 putHeader(String key, String value) {
                headers.put(key, value);
                return this;
            }

            public RequestBuilder2 setBody(byte[] body) {
                this.body = body;
                return this;
            }

            public RequestBuilder2 setRequestData(Map<String, Object> requestData) {
                this.requestData = requestData;
                return this;
            }

            public RequestBuilder2 setFollowRedirects(boolean followRedirects) {
                this.followRedirects = followRedirects;
                return this;
            }

            /**
             * Stores the flag that isUseCaches reads back; the adapter's setUseCaches routes here.
             */
            public RequestBuilder2 setUseCaches2(boolean useCaches) {
                this.useCaches = useCaches;
                return this;
            }

            /**
             * Each build makes a new adapter over the same builder, so later setter calls on the
             * builder also change adapters built earlier.
             */
            public RequestAdapter build() {
                return new RequestAdapter(this);
            }
        }

        @Override
        public String getMethod() {
            return builder.method;
        }

        @Override
        public String getUrl() {
            return builder.url;
        }

        @Override
        public boolean getFollowRedirects() {
            return builder.followRedirects;
        }

        @Override
        public long getConnectTimeout() {
            return builder.connectTimeout;
        }

        @Override
        public long getReadTimeout() {
            return builder.readTimeout;
        }

        /**
         * Returns the builder's own map, so changes made through it or through setHeader show up
         * in later reads.
         */
        @Override
        public Map<String, String> getHeaders() {
            return builder.headers;
        }

        @Override
        public String getHeader(String name) {
            if (builder.headers == null) {
                return null;
            }
            return builder.headers.get(name);
        }

        /**
         * Lets the SDK add headers after build; they go into the same map that getHeaders returns.
         */
        @Override
        public void setHeader(String name, String value) {
            builder.putHeader(name, value);
        }

        @Override
        public byte[] getBody() {
            return builder.body;
        }

        @Override
        public Map<String, Object> getRequestData() {
            return builder.requestData;
        }

        @Override
        public void setUseCaches(boolean userCaches) {
            builder.setUseCaches2(userCaches);
        }

        @Override
        public boolean isUseCaches() {
            return builder.useCaches;
        }
    }

}
