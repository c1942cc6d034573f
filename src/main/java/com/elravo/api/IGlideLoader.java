package com.elravo.api;

import android.content.Context;

import com.elravo.api.bean.GifConfig;
import com.elravo.api.delegate.IGlidLoaderListener;

/**
 * Supplied by the host app: its GIF loader.
 */
public interface IGlideLoader {

    void loadGif(Context context, GifConfig config, IGlidLoaderListener listener);

    /**
     * Takes the same config and listener as loadGif.
     */
    void preloadGif(Context context, GifConfig config, IGlidLoaderListener listener);
}
