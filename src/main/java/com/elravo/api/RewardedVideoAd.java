/*
 * Loads a rewarded video through AdBridge and wraps the first loaded adapter in a RewardedVideoAd.
 * getAd attaches two callbacks to that adapter, one for ADN interaction events and one for video
 * life events, and turns them into calls on the host's AdListener, each passing the same ad
 * object; only then is onAdLoaded called. Price, session, download info and bid notifications are
 * read from or sent through the adapter the ad holds.
 */
package com.elravo.api;

import android.content.Context;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.BaseRewardAd;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.List;

/**
 * A rewarded video ad.
 */
public class RewardedVideoAd extends BaseRewardAd {

    /** The ADN event sent when the reward is earned. */
    private static final int EVENT_REWARDED = 3;

    private final NativeAssetsWrapper mRewardRemote;

    private RewardedVideoAd(BaseAdnAdapter adapter) {
        super(adapter);
        mRewardRemote = new NativeAssetsWrapper(adapter.getAdObject());
    }

    public static void getAd(Context context, String unitId, final AdListener listener) {
        AdBridge.load(context, unitId, new AdBridge.LoadCallback() {
            @Override
            void onAdsLoaded(List<BaseAdnAdapter> adapters) {
                // Only the first adapter of the loaded list becomes the ad; any others are not
                // read here.
                BaseAdnAdapter adapter = adapters.get(0);
                final RewardedVideoAd ad = new RewardedVideoAd(adapter);
                // Shown, clicked and closed map one to one to the listener; download status
                // changes are dropped.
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
                        listener.onAdClosed(ad);
                    }

                    @Override
                    public void onAdEvent(int adId, int event, Object extraInfo) {
                        // Of all ADN events only the reward event reaches the host; any other
                        // event code is ignored.
                        if (event == EVENT_REWARDED) {
                            listener.onRewarded(ad);
                        }
                    }

                    @Override
                    public void onDownloadStatusChanged(int adId, int status) {
                    }
                });
                // Only start and end are passed on; pause, resume, error and progress reports stop
                // here.
                adapter.setVideoLifeCallback(new IVideoLifeCallback() {
                    @Override
                    public void onVideoStart() {
                        listener.onVideoStart(ad);
                    }

                    @Override
                    public void onVideoPause() {
                    }

                    @Override
                    public void onVideoResume() {
                    }

                    @Override
                    public void onVideoEnd() {
                        listener.onVideoEnd(ad);
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onProgress(long position, long duration) {
                    }
                });
                // Called after both callbacks are attached, so events the adapter raises once the
                // host has the ad already reach the listener.
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdError(AdError error) {
                // Load failures go straight to the host without creating an ad object.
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

    public void sendNotification(boolean win, int price, int reason, BiddingInfoList infos) {
        // The win or loss report goes through AdBridge with this ad's own adapter, so it refers to
        // the ad the host was given.
        AdBridge.sendNotification(mAdapter, win, price, reason, infos);
    }

    public interface AdListener {
        void onAdLoaded(RewardedVideoAd ad);

        void onAdShown(RewardedVideoAd ad);

        void onAdClicked(RewardedVideoAd ad);

        void onVideoStart(RewardedVideoAd ad);

        void onVideoEnd(RewardedVideoAd ad);

        void onRewarded(RewardedVideoAd ad);

        void onAdClosed(RewardedVideoAd ad);

        void onAdError(AdError error);
    }
}
