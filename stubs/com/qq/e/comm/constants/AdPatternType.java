// Stand-in for the Tencent GDT (YLH) ad SDK: the forms of a native ad (getAdPatternType).
package com.qq.e.comm.constants;

/**
 * This stub has two forms; the SDK also has three-image and one-image forms.
 */
public class AdPatternType {
    /** A large image with title and description. */
    public static final int NATIVE_2IMAGE_2TEXT = 1;
    public static final int NATIVE_VIDEO = 2;
}
