/*
 * Callback for a splash load: it gets the loaded ads, or an HcErrorCode saying why none came.
 */
package com.elravo.adn.huichuan.view.splash;

import com.elravo.adn.huichuan.constant.HcErrorCode;

import java.util.List;

public interface SplashListener {

    void onAdLoaded(List<SplashAd2> ads);

    void onError(HcErrorCode errorCode);
}
