package com.ixtavio.mob.template.dynamic.engine.media;

import android.view.View;

public interface MediaPlayerController {
    // renderMode: keep the video's aspect ratio inside the view
    int RENDER_MODE_FIT = 0;
    // playMode: start as soon as prepared and play again from the start at the end
    int PLAY_MODE_LOOP = 3;

    void setRenderMode(int renderMode);

    void setPlayMode(int playMode);

    void setVolume(float volume);

    View getView();

    void start();

    void pause();

    void stop();

    void setUrl(String url);
}
