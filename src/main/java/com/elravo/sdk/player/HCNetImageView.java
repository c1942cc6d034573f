/*
 * ImageView that loads a network image by URL and shows the bitmap once it is decoded.
 */
package com.elravo.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.sdk.common.glide.SdkImgLoader;

/**
 * 显示网络图片的 ImageView
 */
public class HCNetImageView extends ImageView {

    private String imageUrl;

    public HCNetImageView(Context context) {
        super(context);
    }

    public HCNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        // The latest URL is stored so that a slower decode of an earlier URL is dropped: set A and
        // then B, and if A finishes last its bitmap is ignored.
        imageUrl = url;
        SdkImgLoader.getInstance().decodeNetImage(url, new SimpleImageDecodeListener() {
            @Override
            public void onImageDecoded(String decodedUrl, boolean success, Bitmap bitmap) {
                // A failed or null decode leaves the current image unchanged.
                if (success && bitmap != null && decodedUrl != null && decodedUrl.equals(imageUrl)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }
}
