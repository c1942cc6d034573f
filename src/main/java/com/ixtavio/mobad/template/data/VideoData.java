/*
 * The video to play, with its show time and sound mode.
 */
package com.ixtavio.mobad.template.data;

public class VideoData {
    public ImageData video;
    public int showTime;
    // 1: played with sound
    public int soundMode;
}
