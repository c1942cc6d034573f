package com.elravo.adn.huichuan.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The ad video's addresses on the video CDN ({@code 1_video_aliyun} of the ad content).
 */
public class AliyunVideoInfo {

    @JSONField(name = "video_url")
    public String videoUrl;

    /**
     * Either address may be null when its key is absent.
     */
    @JSONField(name = "alt_video_url")
    public String altVideoUrl;
}
