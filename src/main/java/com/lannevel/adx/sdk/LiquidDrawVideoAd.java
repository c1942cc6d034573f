/*
 * Declares a draw video ad: the fields of its bid (id, type, texts, duration, icon and video URLs,
 * payload, uuid, extra info), its view, and calls to render it, start its video and destroy it.
 * Three listeners carry render, show and click events, video playback events, and the load result.
 */
package com.lannevel.adx.sdk;

import android.view.View;

import java.util.List;

/**
 * A draw (full-screen feed) video ad of the exchange.
 */
public interface LiquidDrawVideoAd {
    String getId();

    int getType();

    View getView();

    String getActiveText();

    void startVideo();

    String getTitle();

    String getDescription();

    double getDuration();

    String getIconUrl();

    String getVideoUrl();

    String getPayload();

    String getUuid();

    String getExtraInfo();

    void render();

    void setInteractionListener(InteractionListener interactionListener);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    void setVideoCallbackListener(VideoCallbackListener videoCallbackListener);

    void setCanInterruptVideoPlay(boolean canInterruptVideoPlay);

    void destroy();

    /**
     * Render results carry the rendered view's width and height, or a message and code. Show and
     * click events carry the view and an ad type.
     */
    interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);

        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);
    }

    interface VideoCallbackListener {
        void onVideoAdStartPlay();

        void onVideoAdComplete();

        void onVideoError(int errorCode, int extraCode);
    }

    /**
     * AdDispatcher.loadDrawVideoAd calls onLoad with one DrawVideoAd for each returned bid.
     * Otherwise it calls onError with ERROR_NO_BID, ERROR_HTTP or ERROR_ANSWER and a message.
     */
    interface DrawVideoAdListener {
        void onLoad(List<LiquidDrawVideoAd> ads);

        void onError(int code, String message);
    }
}
