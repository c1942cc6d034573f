// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): how a video ad is played.
package com.kwad.sdk.api;

public interface KsVideoPlayConfig {
    void setVideoSoundEnable(boolean videoSoundEnable);

    boolean isVideoSoundEnable();

    String getShowScene();

    void setShowScene(String showScene);

    boolean isShowLandscape();

    void setShowLandscape(boolean showLandscape);

    void setSkipThirtySecond(boolean skipThirtySecond);

    boolean isSkipThirtySecond();
}
