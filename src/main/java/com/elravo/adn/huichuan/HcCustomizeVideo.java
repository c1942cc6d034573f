/*
 * Carries, in final fields set once by the constructor, the ad data and video URL that the host
 * needs to play a feed ad's video itself.
 */
package com.elravo.adn.huichuan;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.api.CustomizeVideo;

/**
 * 汇川信息流广告交给宿主自己播放的视频
 */
public class HcCustomizeVideo extends CustomizeVideo {

    private final AdData adData;
    private final String videoUrl;

    public HcCustomizeVideo(AdData adData, String videoUrl) {
        this.adData = adData;
        this.videoUrl = videoUrl;
    }

    public AdData getAdData() {
        return adData;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
