package com.elravo.remote;

/**
 * An ad as the SDK's shell sees it.
 */
public interface ShellAd {

    /**
     * Identity of one loaded ad: its ADN id and name, ad type, placement and asset.
     */
    interface ShellAdProduct {
        int getAdnId();

        String getAdnName();

        int getAdType();

        String getPlacementId();

        String getAssetId();
    }
}
