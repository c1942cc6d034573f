package com.elravo.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.elravo.api.MediaViewInfo;
import com.elravo.api.RequestInfo;
import com.elravo.common.Image;
import com.elravo.logger.util.RunLog;

import java.io.IOException;

/**
 * 用 MediaPlayer + TextureView 播放原生广告视频
 */
public class SdkVideoPlayer {

    private static final String TAG = "SdkVideoPlayer";
    private static final long PROGRESS_INTERVAL_MS = 1000;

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
    private final PlayerTimer.ProgressTimer progressTimer;
    private VideoPlayer.PlayerListener listener;
    private MediaPlayer mediaPlayer;
    private boolean muted;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean released;

    public SdkVideoPlayer(PlayerConfig config, VideoPlayer.PlayerListener listener) {
        this.config = config;
        this.listener = listener;
        this.muted = config.muted;
        this.textureView = new TextureView(config.context);
        this.progressTimer = new PlayerTimer.ProgressTimer(new Runnable() {
            @Override
            public void run() {
                if (SdkVideoPlayer.this.listener != null) {
                    SdkVideoPlayer.this.listener.onProgressUpdate();
                }
            }
        }, PROGRESS_INTERVAL_MS);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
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
        if (preparing || prepared || released) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                applyVolume();
                if (listener != null) {
                    listener.onPrepared();
                }
                if (playWhenPrepared) {
                    startPlayback();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressTimer.stop();
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressTimer.stop();
                return listener != null && listener.onError(what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener != null && listener.onInfo(what, extra);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(config.url);
            if (textureView.isAvailable()) {
                mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            preparing = true;
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            RunLog.e(TAG, "prepare video error", e);
            preparing = false;
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean startPlayback() {
        if (released || config.url == null) {
            return false;
        }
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
            mediaPlayer.seekTo(0);
        }
        startPlayback();
    }

    public void stop() {
        playWhenPrepared = false;
        progressTimer.stop();
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
            if (listener != null) {
                listener.onStopped();
            }
        }
    }

    public void release() {
        released = true;
        progressTimer.stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        preparing = false;
    }

    public void setMute(boolean mute) {
        this.muted = mute;
        applyVolume();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }
}
