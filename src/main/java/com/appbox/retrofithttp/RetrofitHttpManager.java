/*
 * Sends GET and POST requests through one shared OkHttp client with 15-second timeouts. init must
 * run before any execute, because execute uses the static client that init builds. A request comes
 * from get or post, may be given a body, and is enqueued; the response is read on OkHttp's thread
 * and the outcome is handed to the callback through a main-looper Handler.
 */
package com.appbox.retrofithttp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// The box framework's HTTP requests: the body of a successful answer goes to the callback's onSuccess, a failed
// request or an HTTP error to its onError, both on the main thread
public class RetrofitHttpManager {
    private static final long TIMEOUT_SECONDS = 15;

    private static OkHttpClient client;

    /**
     * Replaces the shared client on each call; calls already enqueued keep the client they were
     * made on.
     */
    public static void init(Application app) {
        client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, false);
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, true);
    }

    public static class HttpRequest {
        private final String url;
        private final boolean post;
        private RequestBody requestBody;

        HttpRequest(String url, boolean post) {
            this.url = url;
            this.post = post;
        }

        public HttpRequest requestBody(RequestBody body) {
            this.requestBody = body;
            return this;
        }

        public void execute(final SimpleCallBack<String> callBack) {
            Request.Builder builder = new Request.Builder().url(url);
            if (post) {
                // OkHttp rejects a POST without a body, so a missing body is replaced by an empty
                // one with no content type.
                builder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
            }
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(callBack, new ApiException(e, ApiException.ERROR_NETWORK));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read before the status check, so an error answer's body is
                        // consumed and dropped; a null body counts as empty text.
                        final String body = response.body() != null ? response.body().string() : "";
                        if (!response.isSuccessful()) {
                            deliverError(callBack, new ApiException("HTTP " + response.code(), response.code()));
                            return;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(body);
                            }
                        });
                    } catch (IOException e) {
                        // Reading the body can fail partway; that is reported as a network error,
                        // the same as onFailure.
                        deliverError(callBack, new ApiException(e, ApiException.ERROR_NETWORK));
                    } finally {
                        // Runs in every branch to release the connection; the body text has
                        // already been copied into a string.
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Errors are posted to the main thread like successes, so a callback can touch views in either
     * method.
     */
    private static void deliverError(final SimpleCallBack<String> callBack, final ApiException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(e);
            }
        });
    }
}
