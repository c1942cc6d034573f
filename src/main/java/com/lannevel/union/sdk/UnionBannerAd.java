/*
 * Declares the banner ad contract on top of the shared base ad. The caller takes the ad's view,
 * renders it, and attaches a dislike callback and an interaction listener. Loads report through
 * UnionBannerAdListener, either as a list of ads or as an error code with a message.
 */
package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/**
 * Banner广告
 */
public interface UnionBannerAd extends UnionBaseAd {

    View getView();

    void render();

    void setDislikeCallback(DislikeCallback dislikeCallback);

    void setInteractionListener(InteractionListener interactionListener);

    InteractionListener getInteractionListener();

    interface DislikeCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    interface InteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    interface UnionBannerAdListener {
        void onLoad(List<UnionBannerAd> ads);

        void onError(int code, String message);
    }
}
