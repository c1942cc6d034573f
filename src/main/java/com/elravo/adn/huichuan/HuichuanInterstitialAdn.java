/*
 * Loads one interstitial ad for the SDK engine and shows it in the network's full-screen activity.
 * fetchAd tries a debug mock, then the slot's mock params, then a real request, and all three
 * report through one forwarding callback. onLoadedAds turns only the first ad into an adapter, and
 * currentAdapter is what show, its listener and the SDK events refer to.
 */
package com.elravo.adn.huichuan;

import com.elravo.adn.huichuan.api.InterstitialAdApi;
import com.elravo.adn.huichuan.callback.AdLoadCallback;
import com.elravo.adn.huichuan.mock.HcApiMockLoader;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.HuichuanSplashUtil;
import com.elravo.adn.huichuan.utils.InteractionUtils;
import com.elravo.adn.huichuan.view.AdInteractionListener;
import com.elravo.adn.huichuan.view.interstital.ImageAd;
import com.elravo.adn.huichuan.view.interstital.InterstitialAd;
import com.elravo.adn.huichuan.view.interstital.InterstitialAdListener;
import com.elravo.api.IActivityBridge;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.InterstitialAdn;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.InterstitialAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 汇川插屏广告 adn：用 InterstitialAdApi 请求（关闭按钮延时 video_skip_time 秒），在汇川全屏广告页展示；
 * 页面上报曝光和点击
 */
public class HuichuanInterstitialAdn extends BaseAdn<InterstitialAd> implements InterstitialAdn, IActivityBridge {

    public HuichuanInterstitialAdn(AdnInfo adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    @Override
    protected void fetchAd(AdnLoader.LoadCallback<InterstitialAd> callback) {
        final AdLoadCallback<List<InterstitialAd>> loaded = HuichuanAdns.forward(callback, InterstitialAd.class);
        // The debug switch takes priority over the mock params; either mock path returns without
        // making a real request.
        if (engine.getDebugHelper().isHCDebugNativeApiInterstitialEnable(getContext())) {
            HcApiMockLoader.loadInterstitialAds(getContext(), engine, adnInfo, loaded);
            return;
        }
        Map<String, String> mockParams = HuichuanAdns.getMockParams(engine);
        if (mockParams != null) {
            HcApiMockLoader.loadInterstitialAds(engine, adnInfo, mockParams, loaded);
            return;
        }
        // Read per slot with a default of 5 seconds and turned into milliseconds below, so 5
        // becomes 5000.
        long videoSkipTime = engine.getAdContext().getSdkConfig().getLongConfig(engine.getSlotKey(), "video_skip_time", 5);
        new InterstitialAdApi().loadAd(HuichuanSplashUtil.buildDelayedHcAdRequest(engine, adnInfo, adnInfo.getPlacementId(),
                videoSkipTime * 1000L, engine.getRequestInfo()), engine.getRequestInfo(), new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(List<ImageAd> ads) {
                        // ImageAd is a subtype of InterstitialAd, so this copy only widens the
                        // list type, and the casts in forward succeed.
                        loaded.onAdLoaded(new ArrayList<InterstitialAd>(ads));
                    }

                    @Override
                    public void onError(int code, String message) {
                        loaded.onError(code, message);
                    }
                });
    }

    @Override
    protected void onLoadedAds(List<InterstitialAd> ads) {
        // Requires a non-empty list; any ads after the first get no product or adapter.
        AdnProduct product = buildAdProduct(ads.get(0));
        HuichuanAdns.putAssets(product, ads.get(0).getAdData());
        currentAdapter = new InterstitialAdnAdapter(product, this, engine);
        adapterQueue.add(currentAdapter);
    }

    @Override
    public void sendWinNotification(BaseAdnAdapter adapter, int price) {
        // Ignores the adapter argument and uses getAd(), the single loaded ad.
        HuichuanAdns.sendWinNotice(getAd(), price);
    }

    @Override
    protected double getOriginPrice(Object ad) {
        return HuichuanAdns.getLoadedAdPrice(ad);
    }

    @Override
    public void show() {
        InterstitialAd ad = getAd();
        // With nothing loaded, nothing is shown and no event fires.
        if (ad == null) {
            return;
        }
        // 插屏的摇一摇参数存入广告数据，由全屏广告页的摇一摇视图读取
        InteractionUtils.createShakeConfig(engine, currentAdapter.getAdObject(), ad.getAdData());
        // Runs after createShakeConfig, so the shake settings are in the ad data before the page
        // can read them. The page's show, click and close drive the SDK events for currentAdapter;
        // video and reward events are ignored for an interstitial.
        HCAdUtil.startHcCommonActivity(getContext(), this, ad.getAdSlot(), ad.getAdData(), new AdInteractionListener() {
            @Override
            public void onAdShow() {
                onAdShown(currentAdapter);
            }

            @Override
            public void onAdClick() {
                // Qualified with the outer class because a bare call would resolve to the
                // listener's own no-argument onAdClick and not compile.
                HuichuanInterstitialAdn.this.onAdClick(currentAdapter);
            }

            @Override
            public void onAdClose() {
                onAdClosed(currentAdapter);
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError(int what, int extra) {
            }

            @Override
            public void onReward() {
            }
        }, null);
    }

    /**
     * 全屏广告页由用户关闭，没有要销毁的
     */
    @Override
    public void destroy() {
    }
}
