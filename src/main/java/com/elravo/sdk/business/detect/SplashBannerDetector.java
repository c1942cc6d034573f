/*
 * Flags a splash ad shown as a banner, that is, with its view height below half its container's.
 * detect picks the view and checks it at once, or posts the check to the container's queue when
 * the ad asks to wait for layout. check prefers the ad's own reported size over the view's and
 * logs a warning for a banner.
 */
package com.elravo.sdk.business.detect;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.SplashAdnBase;

/**
 * 检测三方开屏广告是否只以横幅样式(远小于开屏容器)展示
 */
public class SplashBannerDetector {

    private static final String TAG = "SplashBannerDetector";
    private static final float MIN_HEIGHT_RATIO = 0.5f;

    private static final SplashBannerDetector INSTANCE = new SplashBannerDetector();

    public static SplashBannerDetector getInstance() {
        return INSTANCE;
    }

    public void detect(final ViewGroup container, final SplashAdnBase<?> splashAd) {
        if (container == null || splashAd == null) {
            return;
        }
        // With no child the container itself is checked; unless the ad reports its own size, its
        // height equals the container's, so it is never a banner.
        final View adView = container.getChildCount() > 0 ? container.getChildAt(0) : container;
        if (splashAd.enableSplashAdViewDetectAfterLayout(adView)) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    check(container, adView, splashAd);
                }
            });
        } else {
            check(container, adView, splashAd);
        }
    }

    boolean check(ViewGroup container, View adView, SplashAdnBase<?> splashAd) {
        DetectInfo info = splashAd.detectorViewInfo(adView);
        if (info == null) {
            info = new DetectInfo(adView.getWidth(), adView.getHeight());
        }
        // A container height of 0 gives false. For a container 1920 high the threshold is 960.0,
        // so an ad 300 high is a banner and one 960 high is not.
        boolean isBanner = container.getHeight() > 0 && info.height < container.getHeight() * MIN_HEIGHT_RATIO;
        if (isBanner) {
            RunLog.w(TAG, "splash ad shows as banner, slot: " + splashAd.getSlotKey() + " adn: " + splashAd.getAdnInfo().getAdnId()
                    + " ad height: " + info.height + " container height: " + container.getHeight());
        }
        return isBanner;
    }
}
