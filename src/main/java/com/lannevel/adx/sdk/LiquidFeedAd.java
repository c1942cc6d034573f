/*
 * Declares a feed ad: its mode, type, texts, up to three image URLs, image scale type and logo
 * bitmap, plus the bid's payload, uuid and extra info. A caller registers a container and a click
 * view for show and click events. A default overload lets callers use the wider
 * AdxInteractionListener.
 */
package com.lannevel.adx.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A feed (native) ad of the exchange.
 */
public interface LiquidFeedAd {
    int getMode();

    int getType();

    String getTitle();

    String getDescreption();

    String getImageUrl();

    String getimageUrl2();

    String getImageUrl3();

    int getImageScaleType();

    Bitmap getLogo();

    String getPayload();

    String getUuid();

    String getExtraInfo();

    void registerInteraction(ViewGroup container, View clickView, InteractionListener interactionListener);

    /**
     * The same registration for callers that listen with an AdxInteractionListener.
     */
    default void registerInteraction(ViewGroup container, View clickView, final AdxInteractionListener listener) {
        // onAdShow becomes onShow and onAdClick becomes onClick(true); the clicked view and the ad
        // are dropped. This adapter never calls onAdSkip, onAdTimeOver or onError.
        registerInteraction(container, clickView, new InteractionListener() {
            @Override
            public void onAdShow(LiquidFeedAd ad) {
                listener.onShow();
            }

            @Override
            public void onAdClick(View view, LiquidFeedAd ad) {
                listener.onClick(true);
            }
        });
    }

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    interface InteractionListener {
        void onAdShow(LiquidFeedAd ad);

        void onAdClick(View view, LiquidFeedAd ad);
    }

    interface AdxInteractionListener {
        void onClick(boolean isInteraction);

        void onShow();

        void onAdSkip();

        void onAdTimeOver();

        void onError(String error);
    }

    /**
     * Adds nothing to LiquidAdDownloadListener, so either type can be passed to
     * setDownloadListener.
     */
    interface AdxDownloadListener extends LiquidAdDownloadListener {
    }

    /**
     * AdDispatcher.loadFeedAd calls onLoad with one DrawFeedAd per returned bid, so the list is
     * never empty there. Otherwise it calls onError with one of its error codes.
     */
    interface FeedAdListener {
        void onLoad(List<LiquidFeedAd> ads);

        void onError(int code, String message);
    }
}
