// Stand-in for Retrofit (the surface com.g.is uses, with its obfuscated names); the HTTP work is done by OkHttp: one request of a service method (ResponseBody answers only).
package retrofit2;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class Call<T> {
    private final OkHttpClient client;
    private final Request request;

    Call(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    public void enqueue(final Callback<T> callback) {
        final Call<T> call = this;
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response raw) {
                ResponseBody body = raw.isSuccessful() ? raw.body() : null;
                try {
                    callback.onResponse(call, new Response<T>(raw, (T) body));
                } finally {
                    // Unlike Retrofit, the body is not buffered and is closed once onResponse
                    // returns.
                    raw.close();
                }
            }
        });
    }
}
