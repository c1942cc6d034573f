package com.elravo.api;

/**
 * Per-ad events; the int argument is the id (hash code) of the ad's adapter.
 */
public interface IAdInteractionListener {

    /**
     * NativeAd ignores the id and names the ad object instead.
     */
    void onAdShown(int adId);

    void onAdClicked(int adId);

    void onAdClosed(int adId);

    void onAdEvent(int adId, int event, Object extraInfo);

    void onDownloadStatusChanged(int adId, int status);
}
