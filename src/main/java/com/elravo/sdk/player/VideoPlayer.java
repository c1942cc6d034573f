package com.elravo.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.elravo.logger.util.RunLog;

import java.io.IOException;

/**
 * SDK 内的视频播放器（MediaPlayer + TextureView）及其回调
 */
public class VideoPlayer {

    private static final String TAG = "VideoPlayer";
    private static final long PROGRESS_INTERVAL_MS = 1000;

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
    private final PlayerTimer.ProgressTimer progressTimer;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Listener listener;
    private String dataSource;
    private boolean mute;
    private boolean prepared;
    private boolean playWhenPrepared = true;
    private int seekPosition;
    private int playState = STATE_IDLE;

    public VideoPlayer(Context context, Object config) {
        this.context = context;
        this.progressTimer = new PlayerTimer.ProgressTimer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgressUpdate();
                }
            }
        }, PROGRESS_INTERVAL_MS);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 承载画面的视图
     */
    public View getHolder(int width, int height, int scaleType) {
        if (textureView == null) {
            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(new Surface(surface));
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    if (listener != null) {
                        listener.onSurfaceTextureDestroyed();
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
        return textureView;
    }

    public void setDataSource(String url) {
        dataSource = url;
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        setMute(mute);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                playState = STATE_PAUSED;
                if (seekPosition > 0) {
                    mp.seekTo(seekPosition);
                }
                if (listener != null) {
                    listener.onVideoPrepared();
                }
                if (playWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playState = STATE_COMPLETED;
                progressTimer.stop();
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playState = STATE_IDLE;
                progressTimer.stop();
                return listener != null && listener.onVideoError(what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
                    listener.onRenderStart();
                }
                return listener != null && listener.onInfo(what, extra);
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
            mediaPlayer.setDataSource(url);
            if (textureView != null && textureView.isAvailable()) {
                mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            playState = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            RunLog.e(TAG, "prepare video error", e);
            playState = STATE_IDLE;
            if (listener != null) {
                listener.onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (!prepared) {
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
        playState = STATE_IDLE;
    }

    private void releasePlayer() {
        progressTimer.stop();
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
