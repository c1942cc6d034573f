/*
 * Plays one ad video URL from a config in its own TextureView and forwards player events to a
 * PlayerListener. A play request made before preparation sets playWhenPrepared and starts a lazy
 * async prepare, and onPrepared then begins playback. The prepared, preparing and released flags
 * keep calls in step with the MediaPlayer's state. After release the player neither prepares nor
 * starts again.
 */
package com.elravo.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;

import com.elravo.api.MediaViewInfo;
import com.elravo.api.RequestInfo;
import com.elravo.common.Image;

/**
 * 用 MediaPlayer + TextureView 播放原生广告视频
 */
public class SdkVideoPlayer extends TexturePlayer {

    private static final String TAG = "SdkVideoPlayer";

    public static class PlayerConfig {
        public final Context context;
        public final RequestInfo requestInfo;
        public final boolean autoPlay;
        public final boolean muted;
        public final String url;
        public final Image previewImage;
        public MediaViewInfo mediaViewInfo;

        public PlayerConfig(Context context, RequestInfo requestInfo, boolean autoPlay, boolean muted, String url, Image previewImage) {
            this.context = context;
            this.requestInfo = requestInfo;
            this.autoPlay = autoPlay;
            this.muted = muted;
            this.url = url;
            this.previewImage = previewImage;
        }
    }

    private final PlayerConfig config;
    private final TextureView textureView;
    private VideoPlayer.PlayerListener listener;
    /**
     * The current mute choice, kept so it can be applied to each new MediaPlayer once it is
     * prepared.
     */
    private boolean muted;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean released;

    public SdkVideoPlayer(PlayerConfig config, VideoPlayer.PlayerListener listener) {
        super(TAG);
        this.config = config;
        this.listener = listener;
        this.muted = config.muted;
        this.textureView = newTextureView(config.context);
        // With autoPlay, preparation starts inside the constructor; the texture listener is
        // already set, so the surface is attached later if the view is not yet available.
        if (config.autoPlay) {
            startPlayback();
        }
    }

    public View getView() {
        return textureView;
    }

    public void setPlayerListener(VideoPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    private void prepare() {
        // Prevents a second MediaPlayer while one is preparing or ready, and prevents any player
        // after release.
        if (preparing || prepared || released) {
            return;
        }
        newMediaPlayer();
        preparing = true;
        // A synchronous failure to open the URL is reported as an unknown IO error, because no
        // MediaPlayer callback will arrive for it.
        if (!prepareAsync(config.url, textureView)) {
            preparing = false;
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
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
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        // Mute is applied here because each prepare uses a new MediaPlayer.
        applyVolume(muted);
        if (listener != null) {
            listener.onPrepared();
        }
        // Playback starts only if a play request came before preparation finished and no pause or
        // stop has cancelled it since.
        if (playWhenPrepared) {
            startPlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The timer is stopped so that no progress ticks follow the end of the video.
        progressTimer.stop();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        progressTimer.stop();
        // Clearing preparing lets a later startPlayback try to prepare again. The return value
        // tells MediaPlayer whether the error was handled; when it is false, MediaPlayer goes on
        // to call the completion callback.
        preparing = false;
        return listener != null && listener.onError(what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return listener != null && listener.onInfo(what, extra);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    public boolean startPlayback() {
        if (released || config.url == null) {
            return false;
        }
        // Returns true even though playback only begins later, in onPrepared.
        if (!prepared) {
            playWhenPrepared = true;
            prepare();
            return true;
        }
        playWhenPrepared = false;
        mediaPlayer.start();
        progressTimer.start();
        if (listener != null) {
            listener.onPlay();
        }
        return true;
    }

    public void pauseVideo() {
        playWhenPrepared = false;
        // Pausing before preparation only cancels the pending start.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            progressTimer.stop();
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void replayVideo() {
        if (prepared) {
            // Before preparation there is nothing to seek; startPlayback then prepares the video
            // and plays it from the beginning.
            mediaPlayer.seekTo(0);
        }
        startPlayback();
    }

    public void stop() {
        playWhenPrepared = false;
        progressTimer.stop();
        if (prepared) {
            mediaPlayer.stop();
            // A stopped MediaPlayer has to be prepared again before it can play, so prepared is
            // cleared and the next startPlayback builds a new player through prepare.
            prepared = false;
            if (listener != null) {
                listener.onStopped();
            }
        }
    }

    public void release() {
        // Set first so that later calls see the released state; prepared is cleared so the getters
        // return 0 instead of touching the released player.
        released = true;
        progressTimer.stop();
        releaseMediaPlayer();
        prepared = false;
        preparing = false;
    }

    public void setMute(boolean mute) {
        this.muted = mute;
        applyVolume(muted);
    }

    public long getCurrentPosition() {
        // Returns 0 until the player is prepared, for example while it is still preparing
        // asynchronously.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }
}
