/*
 * Asks SdkImgLoader to decode every image in the list and counts the results with atomics, since
 * the decode callbacks may arrive on other threads.
 */
package com.elravo.sdk.util;

import android.graphics.Bitmap;

import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.common.Image;
import com.elravo.sdk.common.glide.SdkImgLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 预先下载广告图片：全部成功回调 onLoadSuccess，任一失败回调一次 onLoadError
 */
public class ImagePreloader {

    public interface PreloadListener {
        void onLoadSuccess();

        void onLoadError();
    }

    public static void preload(List<Image> images, final PreloadListener listener) {
        // A null or empty list succeeds at once, with no loader calls.
        if (images == null || images.isEmpty()) {
            if (listener != null) {
                listener.onLoadSuccess();
            }
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(images.size());
        final AtomicBoolean failed = new AtomicBoolean(false);
        for (Image image : images) {
            String url = image != null ? image.getUrl() : null;
            SdkImgLoader.getInstance().decodeNetImage(url, new SimpleImageDecodeListener() {
                @Override
                public void onImageDecoded(String url, boolean success, Bitmap bitmap) {
                    // A failure never decrements remaining, so once any image fails the count
                    // can't reach zero and onLoadSuccess is not called; compareAndSet lets only
                    // the first failure report.
                    if (!success) {
                        if (failed.compareAndSet(false, true) && listener != null) {
                            listener.onLoadError();
                        }
                        return;
                    }
                    // Example: three images, two decoded and one failed, give one onLoadError and
                    // no success.
                    if (remaining.decrementAndGet() == 0 && !failed.get() && listener != null) {
                        listener.onLoadSuccess();
                    }
                }
            });
        }
    }
}
