/*
 * Holds what a GIF load needs: a context, an optional target view, the URL, and a loop count that
 * stays 0 until set.
 */
package com.elravo.api.bean;

import android.content.Context;
import android.widget.ImageView;

/**
 * A GIF to load, into an image view or (preloading) only into the loader's cache.
 */
public class GifConfig {

    private final Context context;
    private final ImageView imageView;
    private final String gifUrl;
    private int gifLoopCount;

    public GifConfig(ImageView imageView, String gifUrl) {
        // The context is taken from the view, so the view must not be null here.
        this.context = imageView.getContext();
        this.imageView = imageView;
        this.gifUrl = gifUrl;
    }

    public GifConfig(Context context, String gifUrl) {
        this.context = context;
        // A null view marks a load with no display target.
        this.imageView = null;
        this.gifUrl = gifUrl;
    }

    public Context getContext() {
        return context;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getGifLoopCount() {
        return gifLoopCount;
    }

    public void setGifLoopCount(int gifLoopCount) {
        this.gifLoopCount = gifLoopCount;
    }
}
