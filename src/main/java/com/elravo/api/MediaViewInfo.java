package com.elravo.api;

import android.view.ViewGroup;

/**
 * The host app's media container of a native ad and how to fill it.
 */
public class MediaViewInfo {
    public ViewGroup mediaView;
    public ViewGroup.LayoutParams mediaViewLayoutParams;
    public ViewGroup.LayoutParams shakeLayoutParams;
    /**
     * False unless the host app asks for a blurred background.
     */
    public boolean enableBlurBackground;
    public BitmapOption blurBackgroundBitmapOption;
    public BitmapOption extImageBitmapOption;

    public static class BitmapOption {
        /**
         * False unless set.
         */
        public boolean needGroupImageDivider;
    }
}
