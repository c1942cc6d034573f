/*
 * Video play configuration whose setters discard their arguments and whose getters return fixed
 * defaults: false for the sound, landscape and skip-thirty-second flags, and null for the show
 * scene.
 */
package com.lannevel.union.sdk.adxloader;

import com.kwad.sdk.api.KsVideoPlayConfig;

public final class NoopVideoPlayConfig implements KsVideoPlayConfig {
    @Override
    public void setVideoSoundEnable(boolean videoSoundEnable) {

    }

    @Override
    public boolean isVideoSoundEnable() {
        return false;
    }

    /**
     * Callers that read the show scene must handle a null value.
     */
    @Override
    public String getShowScene() {
        return null;
    }

    @Override
    public void setShowScene(String showScene) {

    }

    @Override
    public boolean isShowLandscape() {
        return false;
    }

    @Override
    public void setShowLandscape(boolean showLandscape) {

    }

    @Override
    public void setSkipThirtySecond(boolean skipThirtySecond) {

    }

    @Override
    public boolean isSkipThirtySecond() {
        return false;
    }
}
