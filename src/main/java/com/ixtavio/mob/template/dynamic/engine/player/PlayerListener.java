/*
 * Events a video player's listener receives: prepared, error with code and message, start,
 * completion, resume, pause, buffering, stop.
 */
package com.ixtavio.mob.template.dynamic.engine.player;

public interface PlayerListener {
    void onPrepared();

    void onError(int code, String msg);

    void onStart();

    void onComplete();

    void onResume();

    void onPause();

    void onBufferingStart();

    void onBufferingEnd();

    void onStop();
}
