package com.elravo.api;

/**
 * Size and margins a native template is rendered with (px; a margin of -1 keeps the template's own).
 */
public class AdRenderParam {
    public int width;
    public int height;
    /**
     * -1 means unset. 0 is a real margin of zero.
     */
    public int leftMargin = -1;
    public int rightMargin = -1;
    public int verticalAdMediaHeight;
    /**
     * Unlike the public fields, this one is reached through its accessors. It is 0 until set.
     */
    private int groupImageDividerWidth;

    public void setGroupImageDividerWidth(int width) {
        groupImageDividerWidth = width;
    }

    public int getGroupImageDividerWidth() {
        return groupImageDividerWidth;
    }
}
