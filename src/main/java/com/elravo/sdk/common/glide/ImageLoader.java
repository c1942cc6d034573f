package com.elravo.sdk.common.glide;

/**
 * The image load of an ad's creative: how long it took and whether it came from the cache.
 */
public class ImageLoader {

    private final long costMillis;
    private final boolean fromCache;

    /**
     * Both values are fixed at construction.
     */
    public ImageLoader(long costMillis, boolean fromCache) {
        this.costMillis = costMillis;
        this.fromCache = fromCache;
    }

    public long getCostMillis() {
        return costMillis;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
