/*
 * Receives a video's playback events and progress; RewardedVideoAd forwards only start and end.
 */
package com.elravo.api.delegate;

public interface IVideoLifeCallback {

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoEnd();

    void onVideoError();

    void onProgress(long position, long duration);
}
