// Stand-in for Retrofit (the surface com.g.is uses, with its obfuscated names); the HTTP work is done by OkHttp: an HTTP answer; the body only for a 2xx code, స() the code.
package retrofit2;

public final class Response<T> {
    private final okhttp3.Response raw;
    private final T body;

    Response(okhttp3.Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return raw.isSuccessful();
    }

    public int స() {
        return raw.code();
    }
}
