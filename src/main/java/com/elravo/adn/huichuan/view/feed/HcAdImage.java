/*
 * Plain mutable value for one ad image's URL, type string and pixel size. Feed ads fill it from
 * their content fields. isValid decides whether it can be used, and the type string decides
 * whether it counts as a GIF.
 */
package com.elravo.adn.huichuan.view.feed;

import com.elravo.adn.huichuan.utils.HCAdUtil;

/**
 * 广告的图片对象
 */
public class HcAdImage {

    /**
     * URL and type start as empty strings rather than null, so toString prints nothing for them
     * unless a setter passes null.
     */
    private String imageUrl = "";
    private String imageType = "";
    private int width;
    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HCAdImage{");
        sb.append("imageUrl='").append(imageUrl).append('\'');
        sb.append("imageType='").append(imageType).append('\'');
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Both sizes must be positive, so width 16 with height 0 is invalid. The null check on the URL
     * runs before its length is read.
     */
    public boolean isValid() {
        return height > 0 && width > 0 && imageUrl != null && imageUrl.length() > 0;
    }

    public boolean isGifAd() {
        return HCAdUtil.isGifType(imageType);
    }
}
