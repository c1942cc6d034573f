/*
 * Callback for an interstitial load: it gets the loaded ads, or an error code and a message.
 */
package com.elravo.adn.huichuan.view.interstital;

import java.util.List;

public interface InterstitialAdListener {

    void onAdLoaded(List<ImageAd> ads);

    void onError(int code, String message);
}
