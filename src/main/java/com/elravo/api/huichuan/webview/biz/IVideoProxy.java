package com.elravo.api.huichuan.webview.biz;

import android.view.View;

/**
 * A video player that a Huichuan landing page embeds.
 */
public interface IVideoProxy {

    View getView();

    View getVideoPlayer();

    int getVideoHeight();

    void playVideo();

    /**
     * isManualPause passes on whether the pause was manual. isPause reports the current state.
     */
    void pauseVideo(boolean isManualPause);

    boolean isPause();

    void onDestroy();
}
