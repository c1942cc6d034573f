/*
 * Lays out an ad's images side by side in equal widths, each ImageView cropped to fill and loaded
 * asynchronously from its URL. The constructor builds the views and starts decoding. render sets
 * the optional divider gap and requests layout, onMeasure and onLayout split the width, and
 * destroy clears the images and marks the view so that late decode callbacks are ignored.
 */
package com.elravo.sdk.business.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elravo.api.INativeAdImageLayout;
import com.elravo.api.MediaViewInfo;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.common.Image;
import com.elravo.sdk.common.glide.SdkImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 无动态渲染服务时的图片布局：多张图片横向等分排列
 */
public class ImageLayoutView extends INativeAdImageLayout {

    private static final int DIVIDER_DP = 2;

    private final List<ImageView> imageViews = new ArrayList<>();
    private int dividerPx;
    /**
     * Set by destroy and checked in decode callbacks, so a bitmap arriving after destroy is not
     * applied to a cleared view.
     */
    private boolean destroyed;

    public ImageLayoutView(Context context, List<Image> images, int width, int height) {
        super(context);
        setLayoutParams(new LayoutParams(width, height));
        if (images == null) {
            return;
        }
        for (Image image : images) {
            if (image == null) {
                // Null entries get no view, so the column count equals the number of non-null
                // images.
                continue;
            }
            final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            addView(imageView);
            SdkImgLoader.getInstance().decodeNetImage(image.getUrl(), new SimpleImageDecodeListener() {
                @Override
                public void onImageDecoded(String url, boolean success, Bitmap bitmap) {
                    // Recycled bitmaps are also skipped, since they cannot be drawn.
                    if (!destroyed && success && bitmap != null && !bitmap.isRecycled()) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public void render(double verticalRate, int createType, int templateId, MediaViewInfo.BitmapOption option) {
        boolean divider = option != null && option.needGroupImageDivider;
        // 2 dp is converted with the density and truncated, for example to 5 px at density 2.75;
        // without the option the gap is 0.
        dividerPx = divider ? (int) (DIVIDER_DP * getResources().getDisplayMetrics().density) : 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = imageViews.size();
        if (count > 0) {
            // The gaps are taken out first and the rest is shared equally, with integer division
            // dropping the remainder. For example, width 1001 with 3 images and a 5 px gap gives
            // (1001 - 10) / 3 = 330 each, leaving 1 px empty at the right. max keeps the width at
            // 0 or more when the gaps exceed the width.
            int childWidth = Math.max(0, (width - dividerPx * (count - 1)) / count);
            for (View child : imageViews) {
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (View child : imageViews) {
            // Child coordinates are relative to this view, so each child starts at the top and x
            // advances by the child's width plus the gap.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth() + dividerPx;
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        for (ImageView imageView : imageViews) {
            imageView.setImageDrawable(null);
        }
        // Clearing both the children and the list makes later measure and layout passes place
        // nothing.
        removeAllViews();
        imageViews.clear();
    }
}
