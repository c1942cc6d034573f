/*
 * Horizontal progress bar for video playback, with a maximum of 100, so progress is set as a
 * percentage.
 */
package com.elravo.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 视频播放进度条
 */
public class VideoProgressView extends ProgressBar {

    public VideoProgressView(Context context) {
        this(context, null);
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
