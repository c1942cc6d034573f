/*
 * Base for the MediaPlayer players. It owns the MediaPlayer, registers itself for all of its
 * callbacks, routes a TextureView's surface to it and runs a one-second progress timer whose ticks
 * call onProgressUpdate. Subclasses call newMediaPlayer and then prepareAsync, and handle the
 * callbacks themselves. The surface is attached either at prepare time, if the view is already
 * available, or later, when the view reports that it has become available.
 */
package com.elravo.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.elravo.logger.util.RunLog;

import java.io.IOException;

/**
 * SDK 的两个播放器共用：MediaPlayer 在 TextureView 的画面上播放，其回调由各播放器处理，播放中每秒一次进度
 */
abstract class TexturePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final String tag;
    /**
     * Each instance has its own timer; subclasses stop it on pause, completion, error and release,
     * and every tick calls the subclass hook on the main thread.
     */
    protected final PlayerTimer.ProgressTimer progressTimer = new PlayerTimer.ProgressTimer(new Runnable() {
        @Override
        public void run() {
            onProgressUpdate();
        }
    }, PROGRESS_INTERVAL_MS);
    protected MediaPlayer mediaPlayer;

    TexturePlayer(String tag) {
        this.tag = tag;
    }

    /**
     * 播放中每秒一次
     */
    protected abstract void onProgressUpdate();

    /**
     * 画面视图的 surface 销毁时
     */
    protected void onSurfaceTextureDestroyed() {
    }

    /**
     * Empty default so that subclasses do not have to handle seek completion.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * 承载画面的视图：其 surface 可用时交给当前的 MediaPlayer
     */
    protected TextureView newTextureView(Context context) {
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // With no player yet nothing is attached; prepareAsync attaches the surface later
                // if the view is available by then.
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                TexturePlayer.this.onSurfaceTextureDestroyed();
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        return textureView;
    }

    /**
     * 释放旧的 MediaPlayer，新建一个，其回调交给本播放器
     */
    protected void newMediaPlayer() {
        // The old player is released first, so only one MediaPlayer is held at a time.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * 打开视频地址并异步准备（视图的 surface 已可用时先交给 MediaPlayer）
     *
     * @return 地址打不开时为 false（已记录日志）
     */
    protected boolean prepareAsync(String url, TextureView textureView) {
        try {
            mediaPlayer.setDataSource(url);
            // If the view is not available yet, the surface listener attaches the surface when it
            // becomes available.
            if (textureView != null && textureView.isAvailable()) {
                mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException | RuntimeException e) {
            RunLog.e(tag, "prepare video error", e);
            return false;
        }
    }

    protected void applyVolume(boolean mute) {
        // Before a player exists the call does nothing, so callers apply the mute flag again after
        // creating one.
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    protected void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field stops later volume and surface calls from touching the released
            // player.
            mediaPlayer = null;
        }
    }
}
