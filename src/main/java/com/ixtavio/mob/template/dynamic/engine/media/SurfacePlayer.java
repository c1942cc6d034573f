/*
 * Plays one URL at a time with android.media.MediaPlayer drawing into a SurfaceView inside a
 * FrameLayout, which getView hands out. Flags track the player's state so start, pause and stop
 * can be called before preparation finishes: a start before preparation is stored in
 * startWhenPrepared and carried out by the prepared callback, and a start after stop prepares
 * again. Surface callbacks attach and detach the display as the view comes and goes, video size
 * changes resize the SurfaceView, and events go to the optional PlayerListener.
 */
package com.ixtavio.mob.template.dynamic.engine.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mob.template.dynamic.engine.log.EngineLog;
import com.ixtavio.mob.template.dynamic.engine.player.PlayerListener;
import com.ixtavio.mob.template.dynamic.engine.player.VideoPlayer;

import java.io.IOException;

// The engine's player: android.media.MediaPlayer drawing into a SurfaceView
public class SurfacePlayer implements VideoPlayer, MediaPlayerController {
    private static final String TAG = "SurfacePlayer";

    /**
     * One MediaPlayer serves every source: setDataSource resets it, and after release it can't be
     * used again.
     */
    private final MediaPlayer player = new MediaPlayer();
    private final FrameLayout container;
    private final SurfaceView surfaceView;
    private PlayerListener listener;
    private int renderMode = RENDER_MODE_FIT;
    /**
     * True from onPrepared until stop, a new source or release; start and the position getters
     * check it.
     */
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * Set by the first start of a source, so later starts report onResume instead of onStart.
     */
    private boolean started;
    private boolean playing;
    /**
     * Marks a stopped player, which must be prepared again before it can play.
     */
    private boolean stopped;
    private float volume = 1.0f;

    public SurfacePlayer(Context context) {
        container = new FrameLayout(context);
        surfaceView = new SurfaceView(context);
        container.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Until a surface exists the player has no display, and the display is dropped
                // again when the surface goes away.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared();
                }
                // Runs after prepared is set, since start only stores the request while prepared
                // is false.
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                if (listener != null) {
                    // The listener gets extra as its code when extra is nonzero, and what
                    // otherwise.
                    listener.onError(extra != 0 ? extra : what, "media player error " + what + "/" + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer doesn't also call the
                // completion listener.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingStart();
                } else if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingEnd();
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                fitSurface(width, height);
            }
        });
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    private void fitSurface(int videoWidth, int videoHeight) {
        int width = container.getWidth();
        int height = container.getHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Example: a 1080x1920 container and a 1920x1080 video give scale min(0.5625, 1.78) =
        // 0.5625 and a 1080x608 surface, centred by its gravity.
        if (renderMode == RENDER_MODE_FIT && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
            lp.width = Math.round(videoWidth * scale);
            lp.height = Math.round(videoHeight * scale);
        } else {
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public void setPlayMode(int playMode) {
        player.setLooping(playMode == PLAY_MODE_LOOP);
    }

    @Override
    public void setDataSource(String url, boolean autoStart) {
        // Looping is read before reset and set again after it. A looping player starts once
        // prepared, even without autoStart.
        boolean looping = player.isLooping();
        player.reset();
        prepared = false;
        started = false;
        playing = false;
        stopped = false;
        startWhenPrepared = autoStart || looping;
        try {
            player.setDataSource(url);
            player.setLooping(looping);
            // Volume set earlier is applied again to the reset player.
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // On failure the listener gets -1 and the player stays unprepared.
            EngineLog.debug(TAG, "setDataSource failed: " + url, e);
            if (listener != null) {
                listener.onError(-1, e.getMessage());
            }
        }
    }

    @Override
    public void setUrl(String url) {
        setDataSource(url, false);
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            // After stop the player needs preparing again; the later onPrepared then starts it.
            if (stopped) {
                stopped = false;
                player.prepareAsync();
            }
            return;
        }
        // A second start while playing sends no event.
        if (playing) {
            return;
        }
        player.start();
        playing = true;
        if (listener != null) {
            if (started) {
                listener.onResume();
            } else {
                listener.onStart();
            }
        }
        started = true;
    }

    @Override
    public void pause() {
        // Also cancels a start still waiting for preparation.
        startWhenPrepared = false;
        if (playing) {
            player.pause();
            playing = false;
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public void stop() {
        startWhenPrepared = false;
        // Before preparation, stop only cancels a pending start and sends no onStop.
        if (prepared) {
            player.stop();
            prepared = false;
            playing = false;
            stopped = true;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 until prepared.
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void release() {
        prepared = false;
        playing = false;
        player.release();
    }
}
