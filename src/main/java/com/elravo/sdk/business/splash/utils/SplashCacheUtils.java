/*
 * Caches splash videos through ImageDownloader.download, the same cache and callback as images.
 */
package com.elravo.sdk.business.splash.utils;

/**
 * 开屏视频素材的缓存：与图片一样下载到本地缓存目录
 */
public class SplashCacheUtils {

    public static void cacheVideo(String url, ImageDownloader.Callback callback) {
        ImageDownloader.download(url, callback);
    }
}
