package com.ixtavio.mob.template.dynamic.engine.image;

import com.ixtavio.mob.template.dynamic.engine.callback.image.BitmapCallback;

public interface ImageFetcher {
    void fetchImage(String url, String cacheKey, BitmapCallback callback);

    // The bitmap keeps its nine-patch chunk when the image is a compiled nine-patch
    void fetchNinePatchImage(String url, String cacheKey, BitmapCallback callback);
}
