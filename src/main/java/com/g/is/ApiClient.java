/*
 * Builds one shared OkHttp client and Retrofit instance and keeps Retrofit service objects by
 * name. Every request runs through three interceptors in the order they are added: GzipInterceptor
 * compresses bodies, SignInterceptor appends channel, device and signature query parameters, and
 * HeaderInterceptor adds fixed headers. The constructor runs once, when SingletonHolder is first
 * loaded, and registers ReportApi under the name "confme" so callers can fetch it with getService.
 */
package com.g.is;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import retrofit2.Retrofit;

public class ApiClient {

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    /**
     * Returns the object registered under key, or null if there is none; callers cast it to the
     * interface class they registered.
     */
    public Object getService(String key) {
        return apiServices.get(key);
    }

    /**
     * Although declared after getService, this field is initialised before the constructor body
     * runs, so initRetrofit can register services into it.
     */
    private Map<String, Object> apiServices = new HashMap<>();


    private ApiClient() {
        initOkHttp();
        initRetrofit();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        public static ApiClient INSTANCE = new ApiClient();
    }

    private void initOkHttp() {

        // Makes a repeat call a no-op; the constructor calls it once.
        if (okHttpClient != null) {
            return;
        }
        // 创建一个OkHttpClient并设置超时时间
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(10000, TimeUnit.MILLISECONDS);
        // Interceptors run in insertion order, so signing happens after gzip has wrapped the body;
        // the signature covers the path and query values, not the body bytes.
        clientBuilder.addInterceptor(new GzipInterceptor());
        clientBuilder.addInterceptor(new SignInterceptor());
        clientBuilder.addInterceptor(new HeaderInterceptor());
        clientBuilder.retryOnConnectionFailure(true);

        okHttpClient = clientBuilder.build();
    }

    private void initRetrofit() {
        // Retrofit needs a base URL before build(); registerService then derives a copy for each
        // service's own URL.
        String baseUrl = Urls.Domain.CONFME_URL;
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl).build();
        registerService("confme", baseUrl, ReportApi.class);
    }

    public void registerService(String name, String url, Class<?> apiServiceClass) {
        // Empty names and names already present are ignored, so the first registration for a name
        // is kept.
        if (!TextUtils.isEmpty(name) && !apiServices.containsKey(name)) {
            // newBuilder() reuses the shared client and changes only the base URL for this
            // service.
            Object apiService = retrofit.newBuilder().baseUrl(url).build().create(apiServiceClass);
            apiServices.put(name, apiService);
        }
    }

    public final class GzipInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();
            // 如果有请求体且请求头中没有添加 Content-Encoding request
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }
            // 添加请求头并压缩请求体后重新构建 request
            final RequestBody body = originalRequest.body();
            okhttp3.Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return body.contentType();
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                            body.writeTo(gzipSink);
                            // Closing the gzip sink flushes the remaining compressed data and
                            // writes the gzip trailer; without it the body would be incomplete.
                            gzipSink.close();
                        }
                    })
                    .build();
            return chain.proceed(compressedRequest);
        }
    }

    public class SignInterceptor implements Interceptor {
        private SignInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String path = request.url().url().getPath();
            // Expiry is in seconds and lies 300 s ahead: at 1,000,000 ms, et is 1000 + 300 = 1300.
            long expiryTimestamp = System.currentTimeMillis() / 1000 + (300);
            String et = expiryTimestamp + "";
            String url = request.url().url().toString();
            HttpUrl originalHttpUrl = request.url();
            HttpUrl.Builder builder = originalHttpUrl.newBuilder()
                    .scheme(originalHttpUrl.scheme())
                    .host(originalHttpUrl.host());
            // A fresh random nonce for each request; the same value is signed and sent as
            // nonce_str.
            String nonceStr = UUID.randomUUID().toString();

            // channelName is empty when no config is loaded; with a config it is read again and,
            // if empty, taken from ChannelUtils.
            String channelName = ReportEngine.getInstance().config !=null? ReportEngine.getInstance().config.channel:"";
            if( ReportEngine.getInstance().config !=null){

                channelName = ReportEngine.getInstance().config.channel;
                if(TextUtils.isEmpty(channelName)){
                    channelName = ChannelUtils.getChannel(ContextProvider.getContext());
                }

                // sdk_version, channel_name, oaid and user_id are added only when ReportEngine has
                // a config, and the last two only when the nested user info exists.
                builder.addQueryParameter("sdk_version", ReportEngine.getInstance().config.sdkVersion)
                        .addQueryParameter("channel_name", channelName);

                if(ReportEngine.getInstance().config.getUserInfo() != null){
                    builder.addQueryParameter("oaid", ReportEngine.getInstance().config.getUserInfo().getOaid());

                    if( ReportEngine.getInstance().config.getUserInfo().getUserInfo() !=null) {
                        builder.addQueryParameter("user_id", ReportEngine.getInstance().config.getUserInfo().getUserInfo().getUserId());
                    }
                }
            }

            // Only the URL path is signed, not the query, so the parameters added below do not
            // change the sign.
            String sign = AesUtils.generateSign(path, et, nonceStr, channelName);
            // 添加公共查询参数
            builder.addQueryParameter("version_name", DeviceInfo.getAppKey())
                    .addQueryParameter("box_pkg_name", DeviceInfo.getPackageName())
                    .addQueryParameter("os_version", DeviceInfo.getOsVersion())
                    .addQueryParameter("network_type", NetworkUtils.getNetworkType(ContextProvider.getContext()))
                    .addQueryParameter("device_type", DeviceInfo.getBrand())
                    .addQueryParameter("session_id", DeviceInfo.generateUuid())
                    .addQueryParameter("et", et)
                    .addQueryParameter("nonce_str", nonceStr)
                    .addQueryParameter("sign", sign)
                    .addQueryParameter("sign_type", "1")
                    .addQueryParameter("device_brand", DeviceInfo.getBrand())
                    .addQueryParameter("device_model", DeviceInfo.getModel())
                    .addQueryParameter("device_make", DeviceInfo.getManufacturer())
                    .addQueryParameter("Latitude", "")
                    .addQueryParameter("Longitude", "")
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("android_id", DeviceInfo.getChannelId())
                    .addQueryParameter("device_id", DeviceInfo.getDeviceIdText())
                    .addQueryParameter("device_serial", DeviceInfo.getDefaultValue())
                    .addQueryParameter("imei", DeviceInfo.getDeviceId2());

            // Keeps the method and body and replaces only the URL with the extended query.
            request = request.newBuilder().method(request.method(), request.body()).url(builder.build()).build();
            return chain.proceed(request);
        }
    }

    public class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // addHeader appends, so a value for one of these names already on the request stays
            // next to the new one.
            builder.addHeader("User-Agent", DeviceInfo.getUserAgent(ContextProvider.getContext()));
            builder.addHeader("Accept-Charset", "UTF-8");
            builder.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            builder.addHeader("Connection", "keep-alive");
            builder.addHeader("Accept", "*/*");
            return chain.proceed(builder.build());
        }
    }
}
