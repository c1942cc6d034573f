/*
 * Wraps one ADN adapter as a native ad for the host app. getAd loads through AdBridge and wraps
 * each returned adapter in a NativeAd. It also gives each adapter an Interaction, which replaces
 * the adapter's int id with the NativeAd before calling the host's AdListener. Price, session,
 * validity, download info and bidding notices are read from or passed to the wrapped adapter.
 */
package com.elravo.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.sdk.business.ad.AdDecorator;
import com.elravo.sdk.business.ad.BaseNativeAd;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A native (feed) ad.
 */
public class NativeAd extends BaseNativeAd {

    private final NativeAssetsWrapper mNativeAssets;

    private NativeAd(Context context, BaseAdnAdapter adapter) {
        super(context, adapter);
        mNativeAssets = new NativeAssetsWrapper(adapter.getAdObject());
    }

    public static void getAd(final Context context, String slotUnitId, final AdListener listener) {
        AdBridge.load(context, slotUnitId, new AdBridge.LoadCallback() {
            @Override
            void onAdsLoaded(List<BaseAdnAdapter> adapters) {
                List<NativeAd> ads = new ArrayList<>();
                for (BaseAdnAdapter adapter : adapters) {
                    final NativeAd ad = new NativeAd(context, adapter);
                    // ad.new binds the Interaction to this particular NativeAd. Its events
                    // therefore name the right ad even when several adapters load at once.
                    adapter.setInteractionListener(ad.new Interaction(listener));
                    ads.add(ad);
                }
                // Exactly one ad goes to the single-ad overload. Any other count goes to the list
                // overload, including zero adapters, which gives an empty list and not onAdError.
                if (ads.size() == 1) {
                    listener.onAdLoaded(ads.get(0));
                } else {
                    listener.onAdLoaded(ads);
                }
            }

            @Override
            public void onAdError(AdError error) {
                listener.onAdError(error);
            }
        });
    }

    public int getPrice() {
        // The cast keeps only the integer part of whatever number the adapter returns.
        return (int) mAdapter.getPrice();
    }

    public String getSessionId() {
        return mAdapter.getSessionId();
    }

    public DownloadApkInfo getDownloadApkInfo() {
        return AdBridge.getDownloadApkInfo(mAdapter);
    }

    public boolean isValid() {
        // Valid only while the adapter is both not destroyed and its cache not expired. If either
        // one fails, the ad should not be shown.
        return !mAdapter.isDestroyed() && !mAdapter.isCacheExpired();
    }

    /** The ad's view as its ADN renders it, in a container registered for the ad's show and click. */
    public View getView(Activity activity) {
        // Only a NativeAdnAdapter can supply a media view. Any other adapter, or a null media
        // view, makes getView return null.
        View mediaView = mAdapter instanceof NativeAdnAdapter ? ((NativeAdnAdapter) mAdapter).getMediaView() : null;
        if (mediaView == null) {
            return null;
        }
        // Each call builds a new container, so calling getView twice gives two different views
        // around the same media view.
        FrameLayout adView = new FrameLayout(activity);
        AdDecorator decorator = new AdDecorator(adView);
        decorator.setCustomView(mediaView);
        // The media view is registered as the only view in the first list, and the two other lists
        // are empty.
        registerViewForInteraction(decorator, Collections.singletonList(mediaView), new ArrayList<View>(),
                new ArrayList<View>());
        return adView;
    }

    public void sendWinNotification(int price) {
        // Passed straight to the adapter, which reports the winning price to its network.
        mAdapter.sendWinNotification(price);
    }

    public void sendLossNotification(int price, int reason) {
        // Passed straight to the adapter with the price and the loss reason code.
        mAdapter.sendLossNotification(price, reason);
    }

    /**
     * Ignores the adId it receives, because each instance belongs to exactly one NativeAd.
     */
    private class Interaction implements IAdInteractionListener {
        private final AdListener listener;

        Interaction(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdShown(int adId) {
            listener.onAdShown(NativeAd.this);
        }

        @Override
        public void onAdClicked(int adId) {
            listener.onAdClicked(NativeAd.this);
        }

        @Override
        public void onAdClosed(int adId) {
            listener.onAdClosed(NativeAd.this);
        }

        @Override
        public void onAdEvent(int adId, int event, Object extraInfo) {
            listener.onAdEvent(NativeAd.this, event, extraInfo);
        }

        @Override
        public void onDownloadStatusChanged(int adId, int status) {
            listener.onDownloadStatusChanged(NativeAd.this, status);
        }
    }

    /**
     * A host must implement both onAdLoaded overloads, because the number of ads loaded decides
     * which one is called.
     */
    public interface AdListener {
        void onAdLoaded(NativeAd ad);

        void onAdLoaded(List<NativeAd> ads);

        void onAdShown(NativeAd ad);

        void onAdClicked(NativeAd ad);

        void onAdClosed(NativeAd ad);

        void onAdEvent(NativeAd ad, int event, Object extraInfo);

        void onDownloadStatusChanged(NativeAd ad, int status);

        void onAdError(AdError error);
    }
}
