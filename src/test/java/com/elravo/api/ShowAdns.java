/*
 * Fake ad-network integrations for display tests, one per ad kind: native, splash, rewarded,
 * banner and interstitial. Each one answers fetchAd by handing the loader a one-element list of
 * prices. Its onLoadedAds turns that price into the ad's product. Native, Banner and Interstitial
 * build the adapter themselves and add it to adapterQueue, while Splash and Reward leave that to
 * base-class product helpers. Showing and user actions are simulated by calling the base-class
 * reporters onAdShown, onAdClick, onAdClosed and onAdnEvent directly, either at once in show or
 * from listeners on the ad's views. The show methods act on currentAdapter, so a load must finish
 * before a show.
 */
package com.elravo.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.InterstitialAdn;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.RewardAdnBase;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.adn.ViewAdn;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.InterstitialAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.business.adn.adapter.ViewAdnAdapter;
import com.elravo.sdk.business.cache.AdRecycler;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.download.AdapterApkInfoFetcher;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.splash.view.shake.ShakeView;

import java.util.Collections;
import java.util.List;

/**
 * The ADNs a show test makes, one of each ad kind, each filling a load with one ad and reporting what its SDK would:
 * the impression the Noah SDK saw and the clicks on the views registered with it.
 */
public final class ShowAdns {

    /** The app the native ads of these ADNs download. */
    static final AdapterApkInfoFetcher.ApkInfoSource APP = new AdapterApkInfoFetcher.ApkInfoSource() {
        // Every value is a constant and every URL points at the local host, so the download info
        // of a native ad is fully filled in without real app data.
        public String getAppName() { return "Reader"; }
        public String getVersionName() { return "2.1"; }
        public String getAuthorName() { return "Reader Ltd"; }
        public String getIconUrl() { return "http://127.0.0.1/icon.png"; }
        public String getPrivacyAgreementUrl() { return "http://127.0.0.1/privacy"; }
        public long getFileSize() { return 1024L; }
        public String getPermissionUrl() { return "http://127.0.0.1/permissions"; }
        public String getFunctionDescUrl() { return "http://127.0.0.1/functions"; }
    };

    /**
     * Never instantiated; the class only groups the nested ADNs and the shared APP.
     */
    private ShowAdns() {
    }

    /** A native ADN: one ad of the given price; clicks on the registered click views are its ad clicks. */
    public static class Native extends NativeAdnBase<Double> {
        /**
         * The single price this ADN fills every load with, fixed per instance, so a test sets the
         * ad's price through the constructor.
         */
        private final double price;

        public Native(AdnInfo adnInfo, AdRequest request, double price) {
            super(adnInfo, request);
            this.price = price;
        }

        @Override
        protected void fetchAd(AdnLoader.LoadCallback<Double> callback) {
            // Delivers synchronously inside fetchAd, so the loader has the one-ad list before
            // fetchAd returns.
            callback.listener.onAdLoaded(Collections.singletonList(price));
        }

        @Override
        protected void onLoadedAds(List<Double> ads) {
            // Each loaded price gets its own adapter, recorded in adsByAdapter, given an apk info
            // fetcher over APP, then queued; with the single price fetchAd supplies,
            // currentAdapter ends as that ad's adapter.
            for (Double ad : ads) {
                currentAdapter = new NativeAdnAdapter(buildAdProduct(ad), this, engine);
                adsByAdapter.put(currentAdapter, ad);
                downloaderMap.put(currentAdapter, new AdapterApkInfoFetcher(engine, currentAdapter, APP));
                adapterQueue.add(currentAdapter);
            }
        }

        @Override
        protected AdRecycler<Double> getAdCache() {
            return null;
        }

        @Override
        public void registerViewForInteraction(final BaseAdnAdapter adapter, ViewGroup container, List<View> clickViews,
                                               List<View> creativeViews, List<View> accessViews) {
            // Only the click views get listeners; creative and access views are accepted and
            // ignored. Each listener reports the adapter it was registered for, not
            // currentAdapter, so a click is charged to that ad even if another ad loaded later.
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClick(adapter);
                    }
                });
            }
        }

        @Override
        public void onShowFromSdk(BaseAdnAdapter adapter) {
            // The impression is counted only when the SDK reports the ad as shown, never by this
            // ADN on its own.
            onAdShown(adapter);
        }
    }

    /** A splash ADN: one ad whose view holds the SDK's shake view; a shake is its ad click. */
    public static class Splash extends SplashAdnBase<Double> {
        /**
         * Public so a test can reach the shake view and trigger a shake; null until show runs.
         */
        public ShakeView shakeView;

        public Splash(AdnInfo adnInfo, AdRequest request) {
            super(adnInfo, request);
        }

        @Override
        protected void fetchAd(AdnLoader.LoadCallback<Double> callback) {
            // Always one ad at price 200.0.
            callback.listener.onAdLoaded(Collections.singletonList(200.0));
        }

        @Override
        protected void onLoadedAds(List<Double> ads) {
            // Reads only the first element, which fetchAd always supplies, and passes that price
            // as both the second and third arguments.
            createSplashProductSimple("splash_ad", ads.get(0), ads.get(0), null, null, false, 0);
        }

        @Override
        public void show(ViewGroup adContainer) {
            // A new shake view is made on each show, replacing any earlier reference in shakeView.
            shakeView = new ShakeView(adContainer.getContext());
            shakeView.bindData(new InteractiveCallback() {
                @Override
                public String getInteractTipText() {
                    return "";
                }

                @Override
                public void onShake(ShakeParams params) {
                    // A shake counts as a click on currentAdapter, the adapter of the last load.
                    onAdClick(currentAdapter);
                }
            }, "12,0", true);
            // A plain image stands in for the creative and goes in first, so the shake view is
            // added after it as the container's last child.
            adContainer.addView(new ImageView(adContainer.getContext()));
            adContainer.addView(shakeView);
            // The impression is reported as soon as the views are attached, without waiting for
            // them to be drawn.
            onAdShown(currentAdapter);
        }

        @Override
        public void destroy() {
        }
    }

    /** A rewarded-video ADN: one ad whose video, once shown, plays to its end and earns the reward. */
    public static class Reward extends RewardAdnBase<Double> {

        public Reward(AdnInfo adnInfo, AdRequest request) {
            super(adnInfo, request);
        }

        @Override
        protected void fetchAd(AdnLoader.LoadCallback<Double> callback) {
            // Always one ad at price 300.0.
            callback.listener.onAdLoaded(Collections.singletonList(300.0));
        }

        @Override
        protected void onLoadedAds(List<Double> ads) {
            // Reads only the first element; fetchAd always supplies exactly one.
            createRewardProduct("reward_ad", ads.get(0), ads.get(0), null);
        }

        @Override
        public void show() {
            // The impression and then the event with code 3 are sent back to back inside show, so
            // a test sees both without any playback time.
            onAdShown(currentAdapter);
            onAdnEvent(currentAdapter, 3, null);
        }

        /**
         * No player or other resources exist, so destroy, pause and resume have nothing to do.
         */
        @Override
        public void destroy() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }
    }

    /** A banner ADN: one ad of 300x50, shown when the Noah SDK sees it; a click on its view is its ad click. */
    public static class Banner extends BaseAdn<Double> implements ViewAdn {
        /**
         * Created lazily by getAdView and kept, so every call returns the same view carrying one
         * click listener.
         */
        private View adView;

        public Banner(AdnInfo adnInfo, AdRequest request) {
            super(adnInfo, request);
        }

        @Override
        protected void fetchAd(AdnLoader.LoadCallback<Double> callback) {
            // Always one ad at price 100.0.
            callback.listener.onAdLoaded(Collections.singletonList(100.0));
        }

        @Override
        protected void onLoadedAds(List<Double> ads) {
            AdnProduct product = buildAdProduct(ads.get(0));
            // The 300x50 size is recorded on the product itself, not taken from any view.
            product.put(AdnProduct.WIDTH_KEY, 300);
            product.put(AdnProduct.HEIGHT_KEY, 50);
            // its SDK counts no impressions: the one the Noah SDK sees is the ad's
            product.put(AdnProduct.LOADER_AD_KEY, true);
            // This adapter becomes currentAdapter, which the ad view's click listener reports
            // against.
            currentAdapter = new ViewAdnAdapter(product, this, engine);
            adapterQueue.add(currentAdapter);
        }

        @Override
        public View getAdView() {
            // Created on first request only; later calls reuse it.
            if (adView == null) {
                adView = new ImageView(getContext());
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClick(currentAdapter);
                    }
                });
            }
            return adView;
        }

        @Override
        public View getAlternateView() {
            // No alternate view is offered.
            return null;
        }

        @Override
        public void destroy() {
        }
    }

    /** An interstitial ADN: one ad that, shown, is closed by its user. */
    public static class Interstitial extends BaseAdn<Double> implements InterstitialAdn {

        public Interstitial(AdnInfo adnInfo, AdRequest request) {
            super(adnInfo, request);
        }

        @Override
        protected void fetchAd(AdnLoader.LoadCallback<Double> callback) {
            // Always one ad at price 150.0.
            callback.listener.onAdLoaded(Collections.singletonList(150.0));
        }

        @Override
        protected void onLoadedAds(List<Double> ads) {
            currentAdapter = new InterstitialAdnAdapter(buildAdProduct(ads.get(0)), this, engine);
            adapterQueue.add(currentAdapter);
        }

        @Override
        public void show() {
            // Shown and closed in one call: the user closes the ad at once, with no click in
            // between.
            onAdShown(currentAdapter);
            onAdClosed(currentAdapter);
        }

        @Override
        public void destroy() {
        }
    }
}
