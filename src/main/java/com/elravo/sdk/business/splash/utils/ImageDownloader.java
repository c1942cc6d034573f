/*
 * Downloads a URL into the splash cache file named by SplashImageUtil. download runs
 * downloadToCache on a ThreadUtil background thread, then posts success, the URL and the local
 * path to the UI thread; the path is null on failure. downloadToCache returns null on success or
 * an error text, and a non-empty cached file counts as success without any request. Bytes go to a
 * per-thread temporary file that is renamed into place, so the final name is never left holding
 * partial data.
 */
package com.elravo.sdk.business.splash.utils;

import android.content.Context;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.service.AdContextProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把网络素材下载到应用缓存目录（已下载过的直接返回），结果在主线程回调
 */
public class ImageDownloader {

    public interface Callback {
        void onResult(boolean success, String url, String filePath);
    }

    /**
     * One client shared by all downloads, so they reuse OkHttp's connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void download(final String url, final Callback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String error = downloadToCache(url);
                final String path = error == null ? SplashImageUtil.getLocalImagePath(getContext(), url) : null;
                // With no callback the download still runs, which only warms the cache.
                if (callback == null) {
                    return;
                }
                ThreadUtil.post(ThreadUtil.THREAD_UI, new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(error == null, url, path);
                    }
                });
            }
        });
    }

    /**
     * 在当前线程下载，成功返回 null，失败返回错误信息
     */
    static String downloadToCache(String url) {
        if (StringUtil.isEmpty(url)) {
            return "url is empty";
        }
        Context context = getContext();
        if (context == null) {
            return "no context";
        }
        File file = new File(SplashImageUtil.getLocalImagePath(context, url));
        // A zero-length file is treated as missing and fetched again.
        if (file.isFile() && file.length() > 0) {
            return null;
        }
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "can not create " + dir;
        }
        // The thread id keeps concurrent downloads of one URL in separate temporary files, e.g.
        // "<name>.tmp42" for thread 42.
        File tmp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                ResponseBody body = response.body();
                // Non-2xx responses or a missing body report the status, e.g. "http code 404".
                if (!response.isSuccessful() || body == null) {
                    return "http code " + response.code();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            // The streams are closed by the try-with-resources above before the rename, so every
            // byte is written first.
            if (!tmp.renameTo(file)) {
                return "can not save " + file;
            }
            return null;
        } catch (IOException | IllegalArgumentException e) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        } finally {
            // After a successful rename tmp no longer exists, so this only removes what a failed
            // attempt left.
            tmp.delete();
        }
    }

    private static Context getContext() {
        return AdContextProvider.getApplicationContext();
    }
}
