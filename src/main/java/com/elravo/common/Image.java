package com.elravo.common;

public class Image {

    private final String url;
    private final int width;
    private final int height;
    private final double aspectRatio;

    public Image(String url, int width, int height) {
        // Without an aspect ratio, an image of unknown size scales as 0.
        this(url, width, height, 0);
    }

    /**
     * @param aspectRatio 展示的宽高比，宽高未知时用它
     */
    public Image(String url, int width, int height, double aspectRatio) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.aspectRatio = aspectRatio;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Width over height; the given aspect ratio (else 0) when the size is not known.
     */
    public double calucuteScale() {
        // A missing or zero side falls back to aspectRatio: Image(url, 0, 300, 1.5) gives 1.5, and
        // Image(url, 600, 300) gives 2.0.
        if (width <= 0 || height <= 0) {
            return aspectRatio;
        }
        return (double) width / height;
    }
}
