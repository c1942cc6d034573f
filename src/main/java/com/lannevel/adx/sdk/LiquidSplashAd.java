/*
 * Declares a splash ad: its view, type, uuid and extra info, with listeners for show, click and
 * skip events and for the load result.
 */
package com.lannevel.adx.sdk;

import android.view.View;

/**
 * A splash ad of the exchange.
 */
public interface LiquidSplashAd {
    View getView();

    int getType();

    String getUuid();

    String getExtraInfo();

    void setInteractionListener(InteractionListener interactionListener);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();
    }

    /**
     * AdDispatcher.loadSplashAd asks for one bid and passes onLoad a DrawSplashAd of the first
     * bid.
     */
    interface SplashAdListener {
        void onLoad(LiquidSplashAd ad);

        void onError(int code, String message);
    }
}
