/*
 * Serves bitmaps from a memory LRU cache, otherwise downloads and decodes them, and reports
 * through BitmapCallback with 0 or an error code. All the work, network included, runs on the
 * calling thread, and the callback fires before fetch returns. On the main thread, Android's
 * network check throws; that exception is caught and reported as ERR_DOWNLOAD.
 */
package com.ixtavio.mob.template.dynamic.engine.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixtavio.mob.template.dynamic.engine.callback.image.BitmapCallback;
import com.ixtavio.mob.template.dynamic.engine.log.EngineLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads images over HTTP and keeps the decoded bitmaps in memory, by cache key
public class HttpImageFetcher implements ImageFetcher {
    public static final int ERR_DOWNLOAD = 1;
    public static final int ERR_DECODE = 2;
    private static final String TAG = "HttpImageFetcher";
    private static final int TIMEOUT_MS = 10000;

    /**
     * The cache is capped at 16 MiB of pixel bytes, counted with getByteCount, so a 1000x1000
     * ARGB_8888 bitmap uses 4,000,000 of it.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public void fetchImage(String url, String cacheKey, BitmapCallback callback) {
        fetch(url, cacheKey, callback);
    }

    @Override
    public void fetchNinePatchImage(String url, String cacheKey, BitmapCallback callback) {
        // Nine-patch requests take exactly the same path as plain images.
        fetch(url, cacheKey, callback);
    }

    private void fetch(String url, String cacheKey, BitmapCallback callback) {
        // An empty cacheKey falls back to the url. With both null, no lookup happens and the
        // download fails.
        String key = TextUtils.isEmpty(cacheKey) ? url : cacheKey;
        Bitmap bitmap = key == null ? null : cache.get(key);
        if (bitmap != null) {
            callback.onResult(0, bitmap);
            return;
        }
        byte[] bytes;
        try {
            bytes = download(url);
        } catch (IOException | RuntimeException e) {
            EngineLog.debug(TAG, "download failed: " + url, e);
            callback.onResult(ERR_DOWNLOAD, null);
            return;
        }
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Bytes that aren't a decodable image give ERR_DECODE. Failures are never cached, so a
        // later call downloads again.
        if (bitmap == null) {
            callback.onResult(ERR_DECODE, null);
            return;
        }
        cache.put(key, bitmap);
        callback.onResult(0, bitmap);
    }

    private byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Non-200 replies become an IOException and so ERR_DOWNLOAD.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
