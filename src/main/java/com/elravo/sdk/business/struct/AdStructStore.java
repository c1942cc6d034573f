package com.elravo.sdk.business.struct;

import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.StructCacheService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the struct cache (loading the structs kept on disk) the first time a slot that parses ad structs gets
 * its config.
 */
public class AdStructStore {

    private final AtomicBoolean started = new AtomicBoolean(false);

    private AdStructStore() {
    }

    static class Holder {
        static AdStructStore INSTANCE = new AdStructStore();
    }

    public static AdStructStore getInstance() {
        return Holder.INSTANCE;
    }

    public void onConfigReady(AdRequest request) {
        // Only the first enabled slot starts the cache, even across threads. Slots with parsing
        // off do not use up the flag.
        if (AdStructManager.getInstance().isParseAdStructContentEnable(request) && started.compareAndSet(false, true)) {
            StructCacheService.getInstance().start();
        }
    }
}
