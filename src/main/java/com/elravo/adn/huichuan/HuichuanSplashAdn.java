/*
 * Loads a Huichuan splash ad and shows it as a full-size bitmap view in the host container.
 * fetchAd follows the same source order as the reward adn: the debug mock, then the parameter
 * mock, else a real SplashAdLoader request, all reporting through one forwarding callback.
 * onLoadedAds makes a splash product from the first ad. show builds the view, which reports only
 * shown and clicked events to currentAdapter. destroy takes the view out of its parent again.
 */
package com.elravo.adn.huichuan;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.adn.base.utils.ViewUtils2;
import com.elravo.adn.huichuan.api.SplashAdLoader;
import com.elravo.adn.huichuan.callback.AdLoadCallback;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.mock.HcApiMockLoader;
import com.elravo.adn.huichuan.utils.HuichuanSplashUtil;
import com.elravo.adn.huichuan.view.natives.BitmapAdView;
import com.elravo.adn.huichuan.view.splash.SplashAd2;
import com.elravo.adn.huichuan.view.splash.SplashListener;
import com.elravo.adn.huichuan.view.splash.view.SplashDownloadInfoView;
import com.elravo.api.IAdInteractionListener;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;
import java.util.Map;

/**
 * 汇川开屏广告 adn：用 SplashAdLoader 请求并预加载图片，展示时广告视图自己上报曝光和点击
 */
public class HuichuanSplashAdn extends SplashAdnBase<SplashAd2> {

    /**
     * Set by show and cleared by destroy; it holds the view from the most recent show.
     */
    private BitmapAdView adView;

    public HuichuanSplashAdn(AdnInfo adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    @Override
    protected void fetchAd(AdnLoader.LoadCallback<SplashAd2> callback) {
        final AdLoadCallback<List<SplashAd2>> loaded = HuichuanAdns.forward(callback, SplashAd2.class);
        // Each mock branch returns, so only one load runs per fetch.
        if (engine.getDebugHelper().isHCDebugNativeApiSplashEnable(getContext())) {
            HcApiMockLoader.loadSplashAds(getContext(), engine, adnInfo, loaded);
            return;
        }
        Map<String, String> mockParams = HuichuanAdns.getMockParams(engine);
        if (mockParams != null) {
            HcApiMockLoader.loadSplashAds(getContext(), engine, adnInfo, mockParams, loaded);
            return;
        }
        // The splash listener gives an HcErrorCode, which is split into the code and message the
        // forwarding callback takes.
        new SplashAdLoader(getContext()).loadAd(HuichuanSplashUtil.buildSplashRequest(engine, adnInfo), false,
                engine.getRequestInfo(), new SplashListener() {
                    @Override
                    public void onAdLoaded(List<SplashAd2> ads) {
                        loaded.onAdLoaded(ads);
                    }

                    @Override
                    public void onError(HcErrorCode errorCode) {
                        loaded.onError(errorCode.getCode(), errorCode.getMessage());
                    }
                });
    }

    @Override
    protected void onLoadedAds(List<SplashAd2> ads) {
        // Only the first loaded ad is turned into the product.
        SplashAd2 ad = ads.get(0);
        AdnProduct product = createSplashProductSimple(ad.getAdData().adId, getDisplayPrice(ad), getOriginPrice(ad),
                null, null, false, 0);
        HuichuanAdns.putAssets(product, ad.getAdData());
    }

    @Override
    public void sendWinNotification(BaseAdnAdapter adapter, int price) {
        HuichuanAdns.sendWinNotice(getAd(), price);
    }

    @Override
    protected double getOriginPrice(Object ad) {
        return HuichuanAdns.getLoadedAdPrice(ad);
    }

    @Override
    public void show(ViewGroup adContainer) {
        SplashAd2 ad = getAd();
        if (ad == null) {
            return;
        }
        // Only shown and clicked reach the adn; close, ad events and download status changes are
        // ignored by this listener.
        adView = new BitmapAdView(false, adContainer.getContext(), new IAdInteractionListener() {
            @Override
            public void onAdShown(int adId) {
                HuichuanSplashAdn.this.onAdShown(currentAdapter);
            }

            @Override
            public void onAdClicked(int adId) {
                onAdClick(currentAdapter);
            }

            @Override
            public void onAdClosed(int adId) {
            }

            @Override
            public void onAdEvent(int adId, int event, Object extraInfo) {
            }

            @Override
            public void onDownloadStatusChanged(int adId, int status) {
            }
        }, ad.getAdData());
        // The bitmap comes from the loaded ad and is set directly, so showing needs no further
        // download.
        adView.setBitmapDrawable(ad.getBitmap());
        SplashDownloadInfoView downloadInfoView = new SplashDownloadInfoView(adContainer.getContext());
        // The download info strip is added at the bottom only when fillDownloadInfo reports it
        // filled something for this ad.
        if (downloadInfoView.fillDownloadInfo(ad.getAdData())) {
            adView.addView(downloadInfoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The ad view fills the whole container in both directions.
        adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void destroy() {
        // Clearing the field after removal makes a second destroy do nothing.
        if (adView != null) {
            ViewUtils2.removeFromParent(adView);
            adView = null;
        }
    }
}
