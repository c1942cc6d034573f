/*
 * Loads a splash ad through AdBridge and wraps the first loaded adapter in a SplashAd. getAd
 * attaches an interaction listener that turns ADN callbacks into AdListener calls carrying the
 * same ad object, then hands the ad to the host with onAdLoaded. Price, session, ad id, the ADN's
 * raw response and bid notifications come from or go through the adapter the ad holds.
 */
package com.elravo.api;

import android.content.Context;

import com.elravo.replace.ISplashRewardListener;
import com.elravo.sdk.business.ad.BaseSplashAd;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.List;
import java.util.Map;

/**
 * A splash ad.
 */
public class SplashAd extends BaseSplashAd {

    /** The ADN event sent when the splash's time is over. */
    private static final int EVENT_TIME_OVER = 11;

    private final NativeAssetsWrapper mSplashAssets;

    private SplashAd(BaseAdnAdapter adapter) {
        super(adapter);
        mSplashAssets = new NativeAssetsWrapper(adapter.getAdObject());
    }

    /**
     * @param params not read: the options of a splash come from its slot's config
     */
    public static void getAd(Context context, Object params, String slotUnitId, final AdListener listener) {
        AdBridge.load(context, slotUnitId, new AdBridge.LoadCallback() {
            @Override
            void onAdsLoaded(List<BaseAdnAdapter> adapters) {
                // Only the first adapter of the loaded list becomes the ad.
                BaseAdnAdapter adapter = adapters.get(0);
                final SplashAd ad = new SplashAd(adapter);
                adapter.setInteractionListener(new IAdInteractionListener() {
                    @Override
                    public void onAdShown(int adId) {
                        listener.onAdShown(ad);
                    }

                    @Override
                    public void onAdClicked(int adId) {
                        listener.onAdClicked(ad);
                    }

                    @Override
                    public void onAdClosed(int adId) {
                        // A close from the ADN is reported to the host as a skip.
                        listener.onAdSkip(ad);
                    }

                    @Override
                    public void onAdEvent(int adId, int event, Object extraInfo) {
                        // Only the time-over event is passed on; other event codes are dropped, as
                        // are download status changes.
                        if (event == EVENT_TIME_OVER) {
                            listener.onAdTimeOver(ad);
                        }
                    }

                    @Override
                    public void onDownloadStatusChanged(int adId, int status) {
                    }
                });
                // Called after the listener is attached, so events raised once the host holds the
                // ad reach it; no video life callback is set for a splash.
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdError(AdError error) {
                listener.onAdError(error);
            }
        });
    }

    public int getPrice() {
        return (int) mAdapter.getPrice();
    }

    public String getSessionId() {
        return mAdapter.getSessionId();
    }

    public DownloadApkInfo getDownloadApkInfo() {
        return AdBridge.getDownloadApkInfo(mAdapter);
    }

    public String getAdId() {
        // Read from the ADN ad object on each call rather than stored in this class.
        return mAdapter.getAdObject().getAdId();
    }

    /** The ADN's own response for this ad. */
    public String getOriginData() {
        return mAdapter.getAdObject().getResponseContent();
    }

    public void sendNotification(boolean win, int price, int reason, BiddingInfoList infos) {
        // Win or loss is reported for this ad's own adapter through AdBridge.
        AdBridge.sendNotification(mAdapter, win, price, reason, infos);
    }

    public interface AdListener {
        void onAdLoaded(SplashAd ad);

        void onAdShown(SplashAd ad);

        void onAdClicked(SplashAd ad);

        void onAdSkip(SplashAd ad);

        void onAdTimeOver(SplashAd ad);

        void onAdError(AdError error);

        void onAdReward(ISplashRewardListener listener);

        void onAdExtraStat(int type, String name, Map<String, String> params);

        void onInterceptClick(int type, Map<String, String> params);

        void onSplashLpShow(boolean shown);
    }
}
