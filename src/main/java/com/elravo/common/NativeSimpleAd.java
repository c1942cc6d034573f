package com.elravo.common;

import com.elravo.api.IGlideLoader;

import java.util.List;

/**
 * A simple ad handed to the host app: its assets and the GIF loader to show them with.
 */
public class NativeSimpleAd {

    private final INativeSimpleAdAssets adAssets;
    /**
     * Held alongside the assets, but this class has no getter for it.
     */
    private final IGlideLoader gifLoader;

    public NativeSimpleAd(INativeSimpleAdAssets adAssets, IGlideLoader gifLoader) {
        this.adAssets = adAssets;
        this.gifLoader = gifLoader;
    }

    public INativeSimpleAdAssets getAdAssets() {
        return adAssets;
    }

    public interface AdListener {
        void onAdLoaded(List<NativeSimpleAd> ads);

        void onAdError(int errorCode, String errorMessage);
    }
}
