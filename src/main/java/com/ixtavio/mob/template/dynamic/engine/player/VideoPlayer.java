/*
 * Controls one video: load a url with optional auto-start, play, pause, set volume, release, read
 * duration and position, and get its view.
 */
package com.ixtavio.mob.template.dynamic.engine.player;

import android.view.View;

public interface VideoPlayer {
    long getDuration();

    long getCurrentPosition();

    void setDataSource(String url, boolean autoStart);

    void setVolume(float volume);

    void start();

    void pause();

    void release();

    View getView();
}
