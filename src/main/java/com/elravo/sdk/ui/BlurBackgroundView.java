/*
 * Shows a blurred copy of the ad cover behind the media area. The constructor starts decoding the
 * cover URL. When decoding succeeds, it shrinks the bitmap by BLUR_SAMPLE in each dimension and
 * shows it with CENTER_CROP, so stretching the tiny image back to full size gives the blur. If the
 * adapter's ad has no cover, the view stays empty.
 */
package com.elravo.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elravo.api.MediaViewInfo;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.common.Image;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.common.glide.SdkImgLoader;

/**
 * 媒体区域的模糊背景：取广告封面缩小后再铺满拉伸
 */
public class BlurBackgroundView extends ImageView {

    /**
     * The downscale factor. A 1080x608 cover becomes 67x38 before it is stretched back.
     */
    private static final int BLUR_SAMPLE = 16;

    /**
     * Decoding finishes asynchronously, possibly after destroy(). The flag stops a late result
     * from setting an image again.
     */
    private boolean destroyed;

    public BlurBackgroundView(Context context, NativeAdnAdapter adapter, MediaViewInfo.BitmapOption option) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        Image cover = adapter.getAdObject().getCover();
        if (cover == null) {
            return;
        }
        SdkImgLoader.getInstance().decodeNetImage(cover.getUrl(), new SimpleImageDecodeListener() {
            @Override
            public void onImageDecoded(String url, boolean success, Bitmap bitmap) {
                if (destroyed || !success || bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // Math.max keeps both sizes at least 1, because createScaledBitmap rejects a zero
                // width or height. Covers smaller than 16 pixels would otherwise divide to 0.
                int width = Math.max(1, bitmap.getWidth() / BLUR_SAMPLE);
                int height = Math.max(1, bitmap.getHeight() / BLUR_SAMPLE);
                setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        setImageDrawable(null);
    }
}
