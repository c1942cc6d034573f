// Stand-in for Retrofit (the surface com.g.is uses, with its obfuscated names); the HTTP work is done by OkHttp: builds service interfaces whose @u435 methods POST their @Body to baseUrl + path.
package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.uc38.u435;

/**
 * Builds services whose annotated methods POST their body parameter, but unlike Retrofit, which
 * rejects a base URL not ending in "/" and resolves a leading-"/" path against the host root, this
 * stub accepts any base URL, strips its trailing slashes and appends the path.
 */
public final class Retrofit {
    private final OkHttpClient client;
    private final String baseUrl;

    private Retrofit(OkHttpClient client, String baseUrl) {
        this.client = client;
        this.baseUrl = baseUrl;
    }

    public Builder newBuilder() {
        return new Builder().client(client).baseUrl(baseUrl);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                u435 post = method.getAnnotation(u435.class);
                if (post == null) {
                    throw new IllegalArgumentException("no HTTP method annotation on " + method.getName());
                }
                RequestBody body = null;
                Annotation[][] annotations = method.getParameterAnnotations();
                for (int i = 0; i < annotations.length; i++) {
                    for (Annotation annotation : annotations[i]) {
                        if (annotation instanceof Body) {
                            body = (RequestBody) args[i];
                        }
                    }
                }
                String url = baseUrl.replaceAll("/+$", "") + post.స();
                Request request = new Request.Builder().url(url).post(body).build();
                return new Call<Object>(client, request);
            }
        });
    }

    public static final class Builder {
        private OkHttpClient client;
        private String baseUrl;

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Retrofit build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            return new Retrofit(client != null ? client : new OkHttpClient(), baseUrl);
        }
    }
}
