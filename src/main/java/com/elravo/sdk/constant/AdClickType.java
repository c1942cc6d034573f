/*
 * Describes one ad click: the click value, fixed at construction, a channel set through
 * setSubType, and the url the click opens.
 */
package com.elravo.sdk.constant;

/**
 * 广告点击类型：点击动作(value)和点击渠道(子类型，1 = SDK 交互触发的点击)
 */
public class AdClickType {

    private final int value;
    /**
     * Stays 0 until setSubType is called.
     */
    private int channel;
    private String url;

    public AdClickType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getChannel() {
        return channel;
    }

    public void setSubType(int subType) {
        // setSubType writes the channel field, which getChannel reads.
        this.channel = subType;
    }

    /**
     * 点击打开的地址
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
