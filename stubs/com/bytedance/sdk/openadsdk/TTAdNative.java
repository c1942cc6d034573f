// Stand-in for the Pangle (CSJ) ad SDK: the ad loader. Each load answers from the ad book (network "tt", code id = the
// slot's code id, up to its ad count; one ad for the reward, full-screen and splash loads) on the main thread: the
// listener's load callback with the SDK's ad objects, or onError / onSplashLoadFail (20001 "no ad") when none is
// booked. A splash load is rendered at once (onSplashLoadSuccess, then onSplashRenderSuccess); reward and full-screen
// loads report the video cached after the load.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adnetworks.AdBook;

public class TTAdNative {
    private final Context context;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
        AdBook.load(BookedAd.NETWORK, slot.getCodeId(), slot.getAdCount(), new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                List<TTNativeExpressAd> expressAds = new ArrayList<TTNativeExpressAd>();
                for (AdBook.Ad ad : ads) {
                    expressAds.add(new TTNativeExpressAd(context, slot, new BookedAd(ad)));
                }
                listener.onNativeExpressAdLoad(expressAds);
            }

            @Override
            public void noAd() {
                listener.onError(BookedAd.NO_AD, BookedAd.NO_AD_MESSAGE);
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        AdBook.load(BookedAd.NETWORK, slot.getCodeId(), slot.getAdCount(), new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                List<TTFeedAd> feedAds = new ArrayList<TTFeedAd>();
                for (AdBook.Ad ad : ads) {
                    feedAds.add(new TTFeedAd(context, new BookedAd(ad)));
                }
                listener.onFeedAdLoad(feedAds);
            }

            @Override
            public void noAd() {
                listener.onError(BookedAd.NO_AD, BookedAd.NO_AD_MESSAGE);
            }
        });
    }

    public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
        AdBook.load(BookedAd.NETWORK, slot.getCodeId(), slot.getAdCount(), new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                List<TTDrawFeedAd> drawAds = new ArrayList<TTDrawFeedAd>();
                for (AdBook.Ad ad : ads) {
                    drawAds.add(new TTDrawFeedAd(context, new BookedAd(ad)));
                }
                listener.onDrawFeedAdLoad(drawAds);
            }

            @Override
            public void noAd() {
                listener.onError(BookedAd.NO_AD, BookedAd.NO_AD_MESSAGE);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        AdBook.load(BookedAd.NETWORK, slot.getCodeId(), 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                TTRewardVideoAd rewardVideoAd = new TTRewardVideoAd(new BookedAd(ads.get(0)));
                listener.onRewardVideoAdLoad(rewardVideoAd);
                listener.onRewardVideoCached(rewardVideoAd);
            }

            @Override
            public void noAd() {
                listener.onError(BookedAd.NO_AD, BookedAd.NO_AD_MESSAGE);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        AdBook.load(BookedAd.NETWORK, slot.getCodeId(), 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                TTFullScreenVideoAd fullScreenVideoAd = new TTFullScreenVideoAd(new BookedAd(ads.get(0)));
                listener.onFullScreenVideoAdLoad(fullScreenVideoAd);
                listener.onFullScreenVideoCached(fullScreenVideoAd);
            }

            @Override
            public void noAd() {
                listener.onError(BookedAd.NO_AD, BookedAd.NO_AD_MESSAGE);
            }
        });
    }

    /**
     * The timeout argument is ignored here, so a splash load never fails for time, unlike the SDK,
     * which gives up on a splash load after that many milliseconds.
     */
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        AdBook.load(BookedAd.NETWORK, slot.getCodeId(), 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                CSJSplashAd splashAd = new CSJSplashAd(new BookedAd(ads.get(0)));
                listener.onSplashLoadSuccess(splashAd);
                listener.onSplashRenderSuccess(splashAd);
            }

            @Override
            public void noAd() {
                listener.onSplashLoadFail(new CSJAdError(BookedAd.NO_AD, BookedAd.NO_AD_MESSAGE));
            }
        });
    }
}
