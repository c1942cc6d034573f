/*
 * Loads feed ads for the SDK engine and binds them to the host's views. Loading tries the debug
 * helper's mock, then the slot's mock params, then a real feed request that carries an expiry
 * time; results pass through HuichuanAdns.forward. Each loaded ad becomes its own product and
 * adapter, and adsByAdapter maps each adapter back to its ad, so media views, view binding, win
 * notices and destroy act on the right ad.
 */
package com.elravo.adn.huichuan;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.api.HCAdFeedLoader;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.callback.AdLoadCallback;
import com.elravo.adn.huichuan.constant.AdStyleCodes;
import com.elravo.adn.huichuan.mock.HcApiMockLoader;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.HuichuanSplashUtil;
import com.elravo.adn.huichuan.view.feed.AdClickListener;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.feed.FeedAdListener;
import com.elravo.adn.huichuan.view.feed.HcFeedAd;
import com.elravo.adn.huichuan.view.feed.IFeedAd;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.business.cache.AdRecycler;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.constant.AdClickType;

import java.util.List;
import java.util.Map;

/**
 * 汇川信息流（原生）广告 adn：用 HCAdFeedLoader 按 adn 的广告位 id 请求，广告的曝光和点击由 HcFeedAd 自己上报
 */
public class HuichuanNativeAdn extends NativeAdnBase<HcFeedAd> {

    public HuichuanNativeAdn(AdnInfo adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    @Override
    protected void fetchAd(AdnLoader.LoadCallback<HcFeedAd> callback) {
        // Two forwarding callbacks over the same SDK callback: one typed for the real loader's
        // HcFeedAd list, one for the mock loader's FeedAd list. Both cast every ad to HcFeedAd, so
        // mock ads must be HcFeedAd instances.
        final AdLoadCallback<List<HcFeedAd>> loaded = HuichuanAdns.forward(callback, HcFeedAd.class);
        AdLoadCallback<List<FeedAd>> mockLoaded = HuichuanAdns.forward(callback, HcFeedAd.class);
        // The debug switch is checked first; either mock path returns before any real request.
        if (engine.getDebugHelper().isHCDebugNativeApiNativeEnable(getContext())) {
            HcApiMockLoader.loadFeedAds(getContext(), engine, adnInfo, mockLoaded);
            return;
        }
        Map<String, String> mockParams = HuichuanAdns.getMockParams(engine);
        if (mockParams != null) {
            HcApiMockLoader.loadFeedAds(engine, adnInfo, mockParams, mockLoaded);
            return;
        }
        // The last argument is a point in time: the current time plus the cache duration computed
        // from the server config and this adn's info.
        HCAdSlot slot = HuichuanSplashUtil.buildHcAdRequest(engine, adnInfo, adnInfo.getPlacementId(), engine.getRequestInfo(), 1,
                System.currentTimeMillis() + BaseAdnAdapter.computeCacheDuration(serverConfig, adnInfo));
        // The loader's logging follows the SDK's debug log switch.
        new HCAdFeedLoader().requestAds(getContext(), SdkDebugEnvoy.getInstance().isLogEnable(), adnInfo.getAppName(), slot,
                engine.getRequestInfo(), HCAdUtil.buildSlotParams(adnInfo), new FeedAdListener() {
                    @Override
                    public void setShakeEnabled(boolean enabled) {
                        // 摇一摇由 SDK 的摇一摇配置（NativeAdnBase.getShakeView）决定
                    }

                    @Override
                    public void onAdLoaded(List<HcFeedAd> ads) {
                        loaded.onAdLoaded(ads);
                    }

                    @Override
                    public void onError(int code, String message) {
                        loaded.onError(code, message);
                    }
                });
    }

    @Override
    protected void onLoadedAds(List<HcFeedAd> ads) {
        // Unlike the interstitial, every loaded ad gets a product and adapter; currentAdapter ends
        // up as the last one.
        for (HcFeedAd ad : ads) {
            AdnProduct product = buildAdProduct(ad);
            HuichuanAdns.putAssets(product, ad.getAdData());
            currentAdapter = new NativeAdnAdapter(product, this, engine);
            // This map is how getMediaView, registerViewForInteraction, sendWinNotification and
            // destroy find an adapter's ad.
            adsByAdapter.put(currentAdapter, ad);
            adapterQueue.add(currentAdapter);
        }
    }

    @Override
    protected double getOriginPrice(Object ad) {
        return ad instanceof HcFeedAd ? HuichuanAdns.getPrice(((HcFeedAd) ad).getAdData()) : -1;
    }

    @Override
    protected AdRecycler<HcFeedAd> getAdCache() {
        return null;
    }

    /**
     * 视频样式的广告以汇川的视频视图为媒体视图，图片广告以 SDK 加载的广告图片为媒体视图
     */
    @Override
    protected View getMediaView(BaseAdnAdapter adapter) {
        HcFeedAd ad = adsByAdapter.get(adapter);
        // An adapter with no mapped ad, or an ad with a non-video style, falls back to the cover
        // images.
        if (ad != null && AdStyleCodes.isVideoStyle(ad.getShowStyle())) {
            return ad.getVideoView();
        }
        return createImageLayout(getContext(), adapter.getAdObject().getCovers(), adapter);
    }

    @Override
    public void registerViewForInteraction(final BaseAdnAdapter adapter, ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, List<View> accessViews) {
        HcFeedAd ad = adsByAdapter.get(adapter);
        // Adapters with no mapped ad are skipped, so no clicks or shows are reported for them.
        if (ad == null) {
            return;
        }
        // Plain and creative clicks both reach handleAdClick with the reported click type, so the
        // SDK treats them alike; accessViews are not passed on.
        ad.bindInteraction(getContext(), container, clickViews, creativeViews, null, new AdClickListener() {
            @Override
            public void onAdClicked(View view, String url, IFeedAd feedAd, AdClickType adClickType) {
                handleAdClick(adapter, adClickType);
            }

            @Override
            public void onAdCreativeClick(View view, String url, IFeedAd feedAd, AdClickType adClickType) {
                handleAdClick(adapter, adClickType);
            }

            @Override
            public void onAdShow(IFeedAd feedAd) {
                onAdShown(adapter);
            }

            @Override
            public void onAdViewVisibleChange(IFeedAd feedAd, View view) {
            }
        }, true, true, 0, true);
    }

    @Override
    public void sendWinNotification(BaseAdnAdapter adapter, int price) {
        HcFeedAd ad = adsByAdapter.get(adapter);
        // A missing ad still sends a notice, with null ad data.
        HuichuanAdns.sendWinNotice(ad == null ? null : ad.getAdData(), price);
    }

    @Override
    public void destroy(BaseAdnAdapter adapter) {
        HcFeedAd ad = adsByAdapter.get(adapter);
        if (ad != null) {
            // The network's ad is destroyed first, then the base destroy runs for the adapter.
            ad.destroy();
        }
        super.destroy(adapter);
    }
}
