package com.elravo.sdk.player;

/**
 * SDK 内的视频播放器及其回调
 */
public interface VideoPlayer {

    interface PlayerListener {
        void onPrepared();

        void onPlay();

        void onPause();

        void onStopped();

        void onProgressUpdate();

        void onCompletion();

        void onSeekComplete();

        boolean onError(int what, int extra);

        boolean onInfo(int what, int extra);

        void onBufferingUpdate(int percent);
    }

    boolean startPlayback();

    void pauseVideo();

    void replayVideo();

    void stop();

    void release();

    void setMute(boolean mute);

    long getCurrentPosition();

    long getDuration();
}
