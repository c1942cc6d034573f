/*
 * Mutable fields the caller sets before use; verticalSlideArea starts as "0", and the rest keep
 * Java's defaults of null, false and 0.
 */
package com.elravo.adn.extend;

import android.content.Context;

/**
 * 创建开屏扩展互动组件的公共参数
 */
public class ExtendBaseCreateParams {

    public interface ExtendCallback {
        void onSlideUnlock();
    }

    public Context context;
    public boolean isFullScreen;
    public int slideThreshold;
    public String verticalSlideArea = "0";
    public boolean bannerCanClick;
    public ExtendCallback callback;
}
