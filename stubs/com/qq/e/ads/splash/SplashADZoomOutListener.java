// Stand-in for the Tencent GDT (YLH) ad SDK: the events of a splash ad that can zoom out into a small window.
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
