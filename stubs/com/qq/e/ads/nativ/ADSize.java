// Stand-in for the Tencent GDT (YLH) ad SDK: the size asked for an express ad (dp, or FULL_WIDTH / AUTO_HEIGHT); the
// express ad views take it as their layout size.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
