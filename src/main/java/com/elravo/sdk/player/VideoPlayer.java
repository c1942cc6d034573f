/*
 * Video player driven by a Listener of events. setDataSource builds a fresh MediaPlayer and starts
 * async preparation. onPrepared applies any saved seek and starts playback if playWhenPrepared is
 * still set. start and pause switch playback and the progress timer on and off. playState moves
 * through IDLE, PREPARING, PAUSED, PLAYING and COMPLETED as these calls and callbacks happen.
 * getHolder creates the TextureView lazily, so calling it before setDataSource lets the surface
 * attach at prepare time.
 */
package com.elravo.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;

/**
 * SDK 内的视频播放器（MediaPlayer + TextureView）及其回调
 */
public class VideoPlayer extends TexturePlayer {

    private static final String TAG = "VideoPlayer";

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PREPARING = 3;
    public static final int STATE_COMPLETED = 4;

    public interface PlayerListener {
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

    public interface Listener {
        void onVideoPrepared();

        boolean onVideoError(int what, int extra);

        void onCompletion();

        void onPlay();

        void onPause();

        void onProgressUpdate();

        void onSurfaceTextureDestroyed();

        void onRenderStart();

        void onBufferingUpdate(int percent);

        boolean onInfo(int what, int extra);
    }

    private final Context context;
    private TextureView textureView;
    private Listener listener;
    private String dataSource;
    private boolean mute;
    private boolean prepared;
    /**
     * Defaults to true, so a new data source plays as soon as it is prepared unless pause is
     * called first.
     */
    private boolean playWhenPrepared = true;
    /**
     * The last requested seek position, applied again on every prepare; 0 means start from the
     * beginning.
     */
    private int seekPosition;
    private int playState = STATE_IDLE;

    public VideoPlayer(Context context, Object config) {
        super(TAG);
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume(mute);
    }

    /**
     * 承载画面的视图
     */
    public View getHolder(int width, int height, int scaleType) {
        // The view is created only once, and later calls return that same view.
        if (textureView == null) {
            textureView = newTextureView(context);
        }
        return textureView;
    }

    public void setDataSource(String url) {
        dataSource = url;
        // Any earlier player is released, and the timer stopped, before the new one is made.
        releasePlayer();
        newMediaPlayer();
        // Mute is applied again because the new MediaPlayer starts at its default volume.
        setMute(mute);
        playState = STATE_PREPARING;
        if (!prepareAsync(url, textureView)) {
            playState = STATE_IDLE;
            if (listener != null) {
                listener.onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    @Override
    protected void onProgressUpdate() {
        if (listener != null) {
            listener.onProgressUpdate();
        }
    }

    @Override
    protected void onSurfaceTextureDestroyed() {
        if (listener != null) {
            listener.onSurfaceTextureDestroyed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Prepared but not yet started counts as PAUSED, so isPause reports true at this point.
        playState = STATE_PAUSED;
        if (seekPosition > 0) {
            // Restores a position set by seekTo before preparation, or one kept from an earlier
            // source.
            mp.seekTo(seekPosition);
        }
        if (listener != null) {
            listener.onVideoPrepared();
        }
        if (playWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playState = STATE_COMPLETED;
        progressTimer.stop();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playState = STATE_IDLE;
        progressTimer.stop();
        return listener != null && listener.onVideoError(what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Render start is reported on its own, and the event still goes on to onInfo as well.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
            listener.onRenderStart();
        }
        return listener != null && listener.onInfo(what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (!prepared) {
            // With no player but a known source, for example after release, start rebuilds the
            // player; while a player is preparing, start only records the wish to play.
            if (mediaPlayer == null && dataSource != null) {
                setDataSource(dataSource);
            }
            return;
        }
        mediaPlayer.start();
        playState = STATE_PLAYING;
        progressTimer.start();
        if (listener != null) {
            listener.onPlay();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        // Before preparation, pause only cancels the automatic start.
        if (prepared && playState == STATE_PLAYING) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
            progressTimer.stop();
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void seekTo(int position) {
        // The position is stored even when applied right away, so it is applied again if the
        // source is set again.
        seekPosition = position;
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPause() {
        return playState == STATE_PAUSED;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void onDetachedFromWindow() {
        pause();
    }

    public void release() {
        releasePlayer();
        // playState returns to IDLE while dataSource is kept, so a later start can prepare the
        // same URL again.
        playState = STATE_IDLE;
    }

    private void releasePlayer() {
        progressTimer.stop();
        // prepared is cleared before the release so that the getters stop reading the player.
        prepared = false;
        releaseMediaPlayer();
    }
}
