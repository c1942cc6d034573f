/*
 * Preloads a splash image on a background thread with ImageDownloader.downloadToCache and posts
 * the outcome to the UI thread. Unlike ImageDownloader.download, the callback gets the error text
 * rather than the local path.
 */
package com.elravo.sdk.business.splash.utils;

import com.elravo.baseutil.ThreadUtil;

/**
 * 预加载开屏图片到本地缓存，结果（含失败原因）在主线程回调
 */
public class SplashImageLoader {

    public interface ImageLoadCallback {
        void onLoaded(boolean success, String url, String errorMsg);
    }

    public static void loadImage(final String url, final ImageLoadCallback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String error = ImageDownloader.downloadToCache(url);
                // Without a callback the image is still downloaded, nothing is posted.
                if (callback == null) {
                    return;
                }
                ThreadUtil.post(ThreadUtil.THREAD_UI, new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(error == null, url, error);
                    }
                });
            }
        });
    }
}
