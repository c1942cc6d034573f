package com.elravo.common;

public class Image {

    private final String url;
    private final int width;
    private final int height;

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Width over height; 0 when the size is not known.
     */
    public double calucuteScale() {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return (double) width / height;
    }
}
