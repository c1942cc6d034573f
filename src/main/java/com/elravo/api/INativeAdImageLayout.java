package com.elravo.api;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The image layout that the dynamic render service makes for a native ad.
 */
public abstract class INativeAdImageLayout extends ViewGroup {

    public INativeAdImageLayout(Context context) {
        super(context);
    }

    /**
     * Lays out the images for a creative type and template. The option may ask for group image
     * dividers.
     */
    public abstract void render(double verticalRate, int createType, int templateId, MediaViewInfo.BitmapOption option);

    /**
     * Releases what the layout holds once the ad is gone.
     */
    public abstract void destroy();
}
