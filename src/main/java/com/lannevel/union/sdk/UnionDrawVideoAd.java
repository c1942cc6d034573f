/*
 * Declares the draw video stream ad contract on top of the shared base ad. Each ad exposes its
 * view, id, title, video length and type, and has the lifecycle calls render, resume, release and
 * destroy. It has three separate listener slots: interaction events, video playback events and
 * custom item clicks. Loads report through UnionDrawVideoAdListener, either as a list of ads or as
 * an error code with a message.
 */
package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/**
 * Draw视频流广告
 */
public interface UnionDrawVideoAd extends UnionBaseAd {

    void destroy();

    View getDrawView();

    String getId();

    int getProType();

    String getTitle();

    double getVideoDuration();

    void release();

    void render();

    void resume();

    void setCustomItemClickListener(CustomItemClickListener itemClickListener);

    void setInteractionListener(InteractionListener interactionListener);

    void setVideoListener(VideoListener videoListener);

    interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClick(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoListener {
        void onVideoLoad();

        /**
         * Playback failure reports two integer codes, an error code and an extra code, rather than
         * a message.
         */
        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();
    }

    interface CustomItemClickListener {
        void onDownload();

        void onCancel();

        void onTitleClick(int type);
    }

    interface UnionDrawVideoAdListener {
        void onLoad(List<UnionDrawVideoAd> ads);

        void onError(int code, String message);
    }
}
