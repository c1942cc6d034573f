/*
 * Extends JZVideo's standard player and maps its state changes onto a VideoStateListener. A flag
 * marks the span from the first playing state to completion, error or reset. onPlayShow and
 * onPlayStart fire once at its start, and onPlayExposure once at its end.
 */
package com.lannevel.adx.sdk.ad.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * The draw video ad's player (JZVideo), telling its listener when the video shows and starts, completes, fails
 * and stops being shown.
 */
public class DrawVideoPlayer extends JzvdStd {
    private VideoStateListener videoStateListener;
    /**
     * True from the first playing state until endShow. It is only set while a listener is
     * attached, so endShow only reports to a listener that saw the start.
     */
    private boolean showing;

    public interface VideoStateListener {
        void onPlaybackEnded();

        void onPlayStart();

        void onPlayComplete();

        void onPlayError();

        void onPlayShow();

        void onPlayExposure();
    }

    public DrawVideoPlayer(Context context) {
        super(context);
    }

    // JZVideo needs the Activity the player is shown in: the view's context, or else the app's current activity
    public DrawVideoPlayer(Context context, AttributeSet attrs) {
        super(JZUtils.scanForActivity(context) != null ? context : UnionActivityUtils.getInstance().getCurrentActivity(),
                attrs);
    }

    public void setVideoUrl(String url) {
        // Sets the URL up with an empty title.
        setUp(url, "");
    }

    public void setVideoStateListenerListener(VideoStateListener listener) {
        videoStateListener = listener;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // A pause and resume reaches the playing state again but fires nothing, since showing is
        // still true.
        if (!showing && videoStateListener != null) {
            showing = true;
            videoStateListener.onPlayShow();
            videoStateListener.onPlayStart();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (videoStateListener != null) {
            videoStateListener.onPlaybackEnded();
            videoStateListener.onPlayComplete();
        }
        // After onPlaybackEnded and onPlayComplete, the showing span ends with onPlayExposure.
        endShow();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (videoStateListener != null) {
            videoStateListener.onPlayError();
        }
        endShow();
    }

    @Override
    public void reset() {
        // The span ends before the superclass resets the player, so a reset in mid-play still
        // reports onPlayExposure.
        endShow();
        super.reset();
    }

    private void endShow() {
        if (showing) {
            showing = false;
            videoStateListener.onPlayExposure();
        }
    }
}
