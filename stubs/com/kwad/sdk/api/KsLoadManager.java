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

    /** Loads up to count of the ads booked for the scene's position id, the answer going to loaded. */
    private static void load(KsScene scene, int count, Loaded<?> loaded) {
        // Kuaishou's SDK would send the request to its ad server; here no request goes out, and
        // the ads come from the ad book under network "ks", keyed by the position id written in
        // decimal.
        AdBook.load("ks", String.valueOf(scene.getPosId()), count, loaded);
    }

    /**
     * A load's answer to its listener: the SDK's ad object for each booked ad, carrying the load's request id (llsid),
     * or error 40003 when none is booked.
     */
    private abstract static class Loaded<T> implements AdBook.Answer {
        private final long llsid = REQUESTS.incrementAndGet();

        abstract T ad(AdBook.Ad bookedAd, long llsid);

        abstract void loaded(List<T> ads);

        abstract void onError(int code, String msg);

        @Override
        public void booked(List<AdBook.Ad> booked) {
            List<T> ads = new ArrayList<T>();
            for (AdBook.Ad bookedAd : booked) {
                ads.add(ad(bookedAd, llsid));
            }
            loaded(ads);
        }

        @Override
        public void noAd() {
            onError(NO_AD, NO_AD_MSG);
        }
    }

    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        load(scene, 1, new Loaded<KsSplashScreenAd>() {
            @Override
            KsSplashScreenAd ad(AdBook.Ad bookedAd, long llsid) {
                return new KsSplashScreenAd(bookedAd, llsid);
            }

            @Override
            void loaded(List<KsSplashScreenAd> ads) {
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(ads.get(0));
            }

            @Override
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public void loadDrawAd(KsScene scene, final DrawAdListener listener) {
        load(scene, scene.adNum, new Loaded<KsDrawAd>() {
            @Override
            KsDrawAd ad(AdBook.Ad bookedAd, long llsid) {
                return new KsDrawAd(bookedAd, llsid);
            }

            @Override
            void loaded(List<KsDrawAd> ads) {
                listener.onDrawAdLoad(ads);
            }

            @Override
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, final FullScreenVideoAdListener listener) {
        load(scene, scene.adNum, new Loaded<KsFullScreenVideoAd>() {
            @Override
            KsFullScreenVideoAd ad(AdBook.Ad bookedAd, long llsid) {
                return new KsFullScreenVideoAd(bookedAd, llsid);
            }

            @Override
            void loaded(List<KsFullScreenVideoAd> ads) {
                listener.onFullScreenVideoResult(ads);
                listener.onFullScreenVideoAdLoad(ads);
            }

            @Override
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        load(scene, scene.adNum, new Loaded<KsRewardVideoAd>() {
            @Override
            KsRewardVideoAd ad(AdBook.Ad bookedAd, long llsid) {
                return new KsRewardVideoAd(bookedAd, llsid);
            }

            @Override
            void loaded(List<KsRewardVideoAd> ads) {
                listener.onRewardVideoResult(ads);
                listener.onRewardVideoAdLoad(ads);
            }

            @Override
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public void loadInterstitialAd(KsScene scene, final InterstitialAdListener listener) {
        load(scene, scene.adNum, new Loaded<KsInterstitialAd>() {
            @Override
            KsInterstitialAd ad(AdBook.Ad bookedAd, long llsid) {
                return new KsInterstitialAd(bookedAd, llsid);
            }

            @Override
            void loaded(List<KsInterstitialAd> ads) {
                listener.onRequestResult(ads.size());
                listener.onInterstitialAdLoad(ads);
            }

            @Override
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public void loadConfigFeedAd(KsScene scene, final FeedAdListener listener) {
        load(scene, scene.adNum, new Loaded<KsFeedAd>() {
            @Override
            KsFeedAd ad(AdBook.Ad bookedAd, long llsid) {
                return new KsFeedAd(bookedAd, llsid);
            }

            @Override
            void loaded(List<KsFeedAd> ads) {
                listener.onFeedAdLoad(ads);
            }

            @Override
            void onError(int code, String msg) {
                listener.onError(code, msg);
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
