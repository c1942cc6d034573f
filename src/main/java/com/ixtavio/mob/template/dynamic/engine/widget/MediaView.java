/*
 * Embeds the engine's media player view and plays a muted video from a URL. The constructor takes
 * the controller from DynamicEngine, configures it and adds its view to fill this layout. setUrl,
 * stop and pause then only drive that controller. url records what is playing, so calling setUrl
 * again with the same URL does nothing.
 */
package com.ixtavio.mob.template.dynamic.engine.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private String url = "";
    private com.ixtavio.mob.template.dynamic.engine.media.MediaPlayerController controller;
    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MediaView(Context context, AttributeSet attributeSet, int defStyle){
        this(context, attributeSet, defStyle, 0);
    }

    public MediaView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes){
        super(context, attributeSet, defStyle, defStyleRes);
        // Render mode, play mode and zero volume are fixed here; this class offers callers no
        // setter for them.
        controller = com.ixtavio.mob.template.dynamic.engine.DynamicEngine.getInstance().getMediaPlayer();
        controller.setRenderMode(0);
        controller.setPlayMode(3);
        controller.setVolume(0.0f);
        View videoView = controller.getView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(videoView, layoutParams);
    }

    // The callback is accepted but not used
    public void setCallback(com.ixtavio.mob.template.dynamic.engine.callback.MediaCallback callback){
    }

    public void setUrl(String url){
        // Empty URLs and the URL already playing are ignored; otherwise playback is paused,
        // switched and restarted.
        if(controller != null && !TextUtils.isEmpty(url) && !url.equals(this.url)){
            controller.pause();
            controller.setUrl(url);
            controller.start();
            this.url = url;
        }
    }

    public void stop(){
        if(controller != null){
            controller.stop();
            // Clearing url lets a later setUrl with the same address start playback again.
            this.url = "";
        }
    }

    /**
     * pause leaves url set, so setUrl with the same address will not resume playback.
     */
    public void pause(){
        if(controller!=null){
            controller.pause();
        }
    }
}
