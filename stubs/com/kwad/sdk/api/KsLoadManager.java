// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): its ad loads. A load answers, on the main thread, with the ads booked
// for the scene's position id (network "ks", up to the scene's ad number), or with error 40003 when none is booked.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import adnetworks.AdBook;

public class KsLoadManager {
    private static final int NO_AD = 40003;
    private static final String NO_AD_MSG = "no ad";
    private static final AtomicLong REQUESTS = new AtomicLong();

    KsLoadManager() {
    }

    private static List<AdBook.Ad> booked(KsScene scene) {
        return AdBook.ads("ks", String.valueOf(scene.getPosId()), scene.adNum);
    }

    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        final List<AdBook.Ad> ads = AdBook.ads("ks", String.valueOf(scene.getPosId()), 1);
        final long llsid = REQUESTS.incrementAndGet();
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, NO_AD_MSG);
                    return;
                }
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(new KsSplashScreenAd(ads.get(0), llsid));
            }
        });
    }

    public void loadDrawAd(KsScene scene, final DrawAdListener listener) {
        final List<AdBook.Ad> ads = booked(scene);
        final long llsid = REQUESTS.incrementAndGet();
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, NO_AD_MSG);
                    return;
                }
                List<KsDrawAd> drawAds = new ArrayList<KsDrawAd>();
                for (AdBook.Ad ad : ads) {
                    drawAds.add(new KsDrawAd(ad, llsid));
                }
                listener.onDrawAdLoad(drawAds);
            }
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, final FullScreenVideoAdListener listener) {
        final List<AdBook.Ad> ads = booked(scene);
        final long llsid = REQUESTS.incrementAndGet();
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, NO_AD_MSG);
                    return;
                }
                List<KsFullScreenVideoAd> videoAds = new ArrayList<KsFullScreenVideoAd>();
                for (AdBook.Ad ad : ads) {
                    videoAds.add(new KsFullScreenVideoAd(ad, llsid));
                }
                listener.onFullScreenVideoResult(videoAds);
                listener.onFullScreenVideoAdLoad(videoAds);
            }
        });
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        final List<AdBook.Ad> ads = booked(scene);
        final long llsid = REQUESTS.incrementAndGet();
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, NO_AD_MSG);
                    return;
                }
                List<KsRewardVideoAd> videoAds = new ArrayList<KsRewardVideoAd>();
                for (AdBook.Ad ad : ads) {
                    videoAds.add(new KsRewardVideoAd(ad, llsid));
                }
                listener.onRewardVideoResult(videoAds);
                listener.onRewardVideoAdLoad(videoAds);
            }
        });
    }

    public void loadInterstitialAd(KsScene scene, final InterstitialAdListener listener) {
        final List<AdBook.Ad> ads = booked(scene);
        final long llsid = REQUESTS.incrementAndGet();
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, NO_AD_MSG);
                    return;
                }
                List<KsInterstitialAd> interstitialAds = new ArrayList<KsInterstitialAd>();
                for (AdBook.Ad ad : ads) {
                    interstitialAds.add(new KsInterstitialAd(ad, llsid));
                }
                listener.onRequestResult(interstitialAds.size());
                listener.onInterstitialAdLoad(interstitialAds);
            }
        });
    }

    public void loadConfigFeedAd(KsScene scene, final FeedAdListener listener) {
        final List<AdBook.Ad> ads = booked(scene);
        final long llsid = REQUESTS.incrementAndGet();
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, NO_AD_MSG);
                    return;
                }
                List<KsFeedAd> feedAds = new ArrayList<KsFeedAd>();
                for (AdBook.Ad ad : ads) {
                    feedAds.add(new KsFeedAd(ad, llsid));
                }
                listener.onFeedAdLoad(feedAds);
            }
        });
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> adList);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoResult(List<KsRewardVideoAd> adList);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> adList);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }
}
