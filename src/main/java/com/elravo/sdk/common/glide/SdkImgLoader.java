/*
 * Singleton that fetches network images with OkHttp, decodes them and keeps decoded bitmaps in an
 * LRU memory cache keyed by URL. Results always reach the listener on the UI thread. A cached
 * bitmap that is not recycled answers at once. Otherwise an asynchronous request runs, and empty
 * or malformed URLs, network errors and undecodable bodies report failure with a null bitmap.
 * getLocalPathFromUri maps a URI to a file path, using the splash cache file for remote URLs, and
 * decodeLocalImage decodes it, falling back to a video frame.
 */
package com.elravo.sdk.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.LruCache;

import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.splash.utils.SplashImageUtil;
import com.elravo.sdk.service.AdContextProvider;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载并解码网络图片，结果在主线程回调；解码过的图片按 url 缓存在内存
 */
public class SdkImgLoader {

    private static final SdkImgLoader INSTANCE = new SdkImgLoader();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * The default sizeOf counts entries, so at most 16 bitmaps are held whatever their size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(16);

    public static SdkImgLoader getInstance() {
        return INSTANCE;
    }

    public void decodeNetImage(final String url, final SimpleImageDecodeListener listener) {
        if (StringUtil.isEmpty(url)) {
            // Even this failure is posted to the UI thread, so the listener never runs inside this
            // call.
            deliver(listener, url, false, null);
            return;
        }
        Bitmap cached = cache.get(url);
        // A recycled bitmap is not reused; the image is fetched again and replaces it.
        if (cached != null && !cached.isRecycled()) {
            deliver(listener, url, true, cached);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            deliver(listener, url, false, null);
            return;
        }
        // OkHttp runs these callbacks on its own threads; deliver moves the result to the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, url, false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap = null;
                // Closing the body releases the connection even when decoding fails.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        byte[] data = body.bytes();
                        // decodeByteArray returns null for bytes that are not a decodable image,
                        // which is reported as failure.
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                } catch (IOException e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    // Only successful decodes are cached, so a failed URL is retried on the next
                    // call.
                    cache.put(url, bitmap);
                }
                deliver(listener, url, bitmap != null, bitmap);
            }
        });
    }

    /**
     * 本地文件路径：file uri 或绝对路径原样取路径，网络地址取其在开屏素材缓存中的文件
     */
    public static String getLocalPathFromUri(String uri) {
        if (StringUtil.isEmpty(uri) || uri.startsWith("/")) {
            return uri;
        }
        if (uri.startsWith("file:")) {
            return Uri.parse(uri).getPath();
        }
        Context context = AdContextProvider.getApplicationContext();
        // Without an application context no path can be built, so null is returned.
        return context == null ? null : SplashImageUtil.getLocalImagePath(context, uri);
    }

    /**
     * 解码本地图片；不是图片的（缓存的视频）取其首帧
     */
    public Bitmap decodeLocalImage(String path, BitmapFactory.Options options) {
        if (StringUtil.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // When the file is not a decodable image, it is opened as a video and a frame is taken
            // from it.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Release errors are swallowed so an exception here cannot replace the returned frame.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void deliver(final SimpleImageDecodeListener listener, final String url, final boolean success, final Bitmap bitmap) {
        // With no listener nothing is posted.
        if (listener == null) {
            return;
        }
        ThreadUtil.post(ThreadUtil.THREAD_UI, new Runnable() {
            @Override
            public void run() {
                listener.onImageDecoded(url, success, bitmap);
            }
        });
    }
}
