package org.cocos2dx.javascript.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.appbox.baseutils.LogUtils;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.BaseApplication;

// The game's ads over the union SDK (AdUnionTool, UnionAdManager): an ad id is the union's slot id
public class AdManager {
    private static final String TAG = "AdManager";
    // how long a splash may take to load: AppActivity hides the splash view after as long
    private static final long SPLASH_TIMEOUT = 5000;

    // the ad networks' app ids by the union's source names (gdt, tt, ks, ssp, op, smb as appId&appKey, noah):
    // placeholders for the product's own, as AppConfigManager's settings
    public static final Map<String, String> APP_IDS = new HashMap<String, String>();
    // the app's ad ids (placeholders too): the feed ad, the splash of a cold start and of a hot start
    public static int AD_ID_IMG = 1001;
    /**
     * Public and writable; the getters return whatever is set at the time of the call.
     */
    public static int AD_ID_SPLASH = 1002;
    public static int AD_ID_HOT_SPLASH = 1003;

    static {
        APP_IDS.put("gdt", "gdt-app-id");
        APP_IDS.put("tt", "tt-app-id");
        APP_IDS.put("ks", "ks-app-id");
        APP_IDS.put("ssp", "ssp-app-id");
        APP_IDS.put("op", "op-app-id");
        APP_IDS.put("smb", "smb-app-id&smb-app-key");
        APP_IDS.put("noah", "noah-app-key");
    }

    private static final AdManager instance = new AdManager();

    // the last feed ad's width and id, to show it again
    private int mWidth;
    private int mAdId;

    public static AdManager getInstance() {
        return instance;
    }

    public static int getAdIdImg() {
        return AD_ID_IMG;
    }

    public static int getAdIdSplash() {
        return AD_ID_SPLASH;
    }

    public static int getHotAdIdSplash() {
        return AD_ID_HOT_SPLASH;
    }

    // starts the whole ad stack: the exchange, the ad networks and the union's manager
    public void init() {
        AdUnionTool.getAdTool().init(BaseApplication.mApplication, APP_IDS, false, null);
    }

    // a feed ad of the given width (px) for the ad id
    public void showNativeAd(int width, int adId, final OnImgAdListener listener) {
        // Stored before the load, so the no-argument showNativeAd repeats this request even if it
        // failed.
        mWidth = width;
        mAdId = adId;
        getAdManager().loadFeedAdAsync(slot(adId, width, 0), new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onLoad(List<UnionFeedAd> ads) {
                showFirst(ads, listener);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.log(TAG, "showNativeAd onError " + code + ":" + message);
                listener.onError();
            }
        });
    }

    // the last feed ad id again (the app's feed ad id before any)
    public void showNativeAd(OnImgAdListener listener) {
        // mAdId 0 means no feed ad was requested yet; mWidth is then 0 too.
        showNativeAd(mWidth, mAdId != 0 ? mAdId : getAdIdImg(), listener);
    }

    /**
     * Unlike feed ads, banner requests are not remembered for reuse.
     */
    public void showBannerViewAd(int width, int adId, final OnBannerAdListener listener) {
        getAdManager().fetchBannerAd(slot(adId, width, 0), new UnionBannerAd.UnionBannerAdListener() {
            @Override
            public void onLoad(List<UnionBannerAd> ads) {
                showFirst(ads, listener);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.log(TAG, "showBannerViewAd onError " + code + ":" + message);
                listener.onError();
            }
        });
    }

    // a splash ad for the ad id, shown in the container (the screen above bottom px)
    public static void loadSplashAd(int adId, int bottom, final ViewGroup container,
            final OnSplashAdListener listener) {
        Context context = container.getContext();
        // The height is the screen less bottom, e.g. 2340 - 300 = 2040 px, which slot() then
        // converts to dp.
        UnionAdSlot slot = slot(adId, UIUtils.getScreenWidthInPx(context),
                UIUtils.getScreenHeightInPx(context) - bottom);
        getAdManager().loadSplashAd(slot, new UnionSplashAd.UnionSplashAdListener() {
            @Override
            public void onLoad(UnionSplashAd ad) {
                ad.setInteractionListener(new UnionSplashAd.InteractionListener() {
                    @Override
                    public void onAdClick(View view) {
                    }

                    @Override
                    public void onAdShow(View view) {
                        listener.onAdShow();
                    }

                    @Override
                    public void onAdSkip() {
                        listener.onAdSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        listener.onAdTimeOver();
                    }
                });
                // Clears whatever the container held before the splash goes in.
                container.removeAllViews();
                ad.showSplashAd(container);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.log(TAG, "loadSplashAd onError " + code + ":" + message);
                listener.onError();
            }

            // the load ran out of time without an ad: the splash is over
            @Override
            public void onTimeout() {
                // A timeout ends the splash through onAdFinish, not onError.
                listener.onAdFinish();
            }

            @Override
            public void onZoomOut() {
            }

            @Override
            public boolean isSupportZoomOut() {
                return false;
            }
        }, SPLASH_TIMEOUT);
    }

    // the first ad a load brought to the listener, or its error when it brought none
    private static <T> void showFirst(List<T> ads, OnAdListener<T> listener) {
        // A null or empty list becomes an error, so the listener always gets exactly one call.
        // listener must not be null; nothing checks it.
        if (ads == null || ads.isEmpty()) {
            listener.onError();
        } else {
            // Only the first ad is used; every slot asks for one.
            listener.onAdShow(ads.get(0));
        }
    }

    private static UnionAdManager getAdManager() {
        return AdUnionTool.getAdTool().getAdManager();
    }

    // the union's slot for the ad id, its size (px) in dp as the ad networks take it
    private static UnionAdSlot slot(int adId, int width, int height) {
        // Uses the application context, so BaseApplication.onCreate must have run first.
        Context context = BaseApplication.getContext();
        // e.g. 1080 px at density 3 becomes 360 dp.
        return new UnionAdSlot.Builder().setSlotId(adId)
                .setExpressViewSize(UIUtils.px2dip(context, width), UIUtils.px2dip(context, height))
                .setAdCount(1).build();
    }

    // a feed or banner ad's listener: the ad shown, or the load's error
    public interface OnAdListener<T> {
        void onAdShow(T ad);

        void onError();
    }

    public interface OnImgAdListener extends OnAdListener<UnionFeedAd> {
    }

    public interface OnBannerAdListener extends OnAdListener<UnionBannerAd> {
    }

    public interface OnSplashAdListener {
        void onAdShow();

        void onAdSkip();

        void onAdFinish();

        void onAdTimeOver();

        void onError();
    }
}
