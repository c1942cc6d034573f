/*
 * A process-wide singleton that gives the template engine one shared HTTP image fetcher and a new
 * video player on each request. init must run first, because getMediaPlayer needs the stored
 * application context.
 */
package com.ixtavio.mob.template.dynamic.engine;

import android.content.Context;

import com.ixtavio.mob.template.dynamic.engine.image.HttpImageFetcher;
import com.ixtavio.mob.template.dynamic.engine.image.ImageFetcher;
import com.ixtavio.mob.template.dynamic.engine.media.MediaPlayerController;
import com.ixtavio.mob.template.dynamic.engine.media.SurfacePlayer;

public class DynamicEngine {
    private final ImageFetcher imageFetcher = new HttpImageFetcher();
    private Context context;

    private DynamicEngine() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the engine is built lazily and
     * only once, with class loading providing the locking.
     */
    private static class InstanceHolder {
        static DynamicEngine INSTANCE = new DynamicEngine();
    }

    public static DynamicEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // The host hands its context over before the engine's widgets are made
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public MediaPlayerController getMediaPlayer() {
        if (context == null) {
            throw new IllegalStateException("DynamicEngine.init(Context) was not called");
        }
        return new SurfacePlayer(context);
    }
}
