/*
 * Maps a URL to a fixed cache file: the noah_splash folder in the app cache directory, named by
 * HashUtil.hash(url), so one URL always gives one path.
 */
package com.elravo.sdk.business.splash.utils;

import android.content.Context;

import com.elravo.baseutil.HashUtil;

import java.io.File;

/**
 * 开屏素材的本地缓存位置：应用缓存目录下 noah_splash 目录，文件名为 url 的 md5
 */
public class SplashImageUtil {

    private static final String CACHE_DIR = "noah_splash";

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    public static String getLocalImagePath(Context context, String url) {
        return new File(getCacheDir(context), HashUtil.hash(url)).getAbsolutePath();
    }
}
