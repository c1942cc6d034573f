/*
 * Loads and shows a Huichuan reward video ad for a reward slot. fetchAd picks one source in a
 * fixed order: the debug native-API mock when the debug helper turns it on, then the parameter
 * mock when HuichuanAdns returns mock params, else a real RewardVideoAdLoader request. Every
 * source reports through the same forwarding callback built from the engine's load callback.
 * onLoadedAds turns the first ad into a reward product. show opens the reward video activity, and
 * its listener passes show, click, close, video and reward events on to currentAdapter.
 */
package com.elravo.adn.huichuan;

import com.elravo.adn.huichuan.api.RewardVideoAdLoader;
import com.elravo.adn.huichuan.callback.AdLoadCallback;
import com.elravo.adn.huichuan.mock.HcApiMockLoader;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.HuichuanSplashUtil;
import com.elravo.adn.huichuan.view.AdInteractionListener;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd2;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoListener;
import com.elravo.api.IActivityBridge;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.RewardAdnBase;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;
import java.util.Map;

/**
 * 汇川激励视频广告 adn：用 RewardVideoAdLoader 请求（关闭按钮延时 hcsdk_video_close_button_after），
 * 在汇川激励视频页展示；页面上报曝光和点击，视频播完发奖励
 */
public class HuichuanRewardAdn extends RewardAdnBase<RewardVideoAd2> implements IActivityBridge {

    public HuichuanRewardAdn(AdnInfo adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    @Override
    protected void fetchAd(AdnLoader.LoadCallback<RewardVideoAd2> callback) {
        // One forwarding callback serves all three branches, so mock and real loads reach the
        // engine's callback the same way.
        final AdLoadCallback<List<RewardVideoAd2>> loaded = HuichuanAdns.forward(callback, RewardVideoAd2.class);
        // The debug mock wins over the parameter mock, and each mock branch returns, so at most
        // one load starts per fetch.
        if (engine.getDebugHelper().isHCDebugNativeApiRewardVideoEnable(getContext())) {
            HcApiMockLoader.loadRewardVideoAds(getContext(), engine, adnInfo, loaded);
            return;
        }
        Map<String, String> mockParams = HuichuanAdns.getMockParams(engine);
        if (mockParams != null) {
            HcApiMockLoader.loadRewardVideoAds(engine, adnInfo, mockParams, loaded);
            return;
        }
        // The close-button delay is read per slot key and adn id from the SDK config and is 0 when
        // nothing is configured.
        long closeButtonAfterMs = engine.getAdContext().getSdkConfig()
                .getLongConfig(engine.getSlotKey(), adnInfo.getAdnId(), "hcsdk_video_close_button_after", 0L);
        // The request info goes both into the built request and to the loader itself; loader
        // results and errors are handed straight to the forwarding callback.
        new RewardVideoAdLoader().loadAd(HuichuanSplashUtil.buildTimedHcAdRequest(engine, adnInfo, adnInfo.getPlacementId(),
                closeButtonAfterMs, engine.getRequestInfo()), engine.getRequestInfo(), new RewardVideoListener() {
                    @Override
                    public void onAdLoaded(List<RewardVideoAd2> ads) {
                        loaded.onAdLoaded(ads);
                    }

                    @Override
                    public void onError(int code, String message) {
                        loaded.onError(code, message);
                    }
                });
    }

    @Override
    protected void onLoadedAds(List<RewardVideoAd2> ads) {
        // Only the first ad of the list becomes the product; any further ads are not used here.
        RewardVideoAd2 ad = ads.get(0);
        // The origin price comes from the getOriginPrice override below, which asks HuichuanAdns
        // for the loaded ad's price.
        AdnProduct product = createRewardProduct(ad.getAdData().adId, getDisplayPrice(ad), getOriginPrice(ad), null);
        HuichuanAdns.putAssets(product, ad.getAdData());
    }

    @Override
    public void sendWinNotification(BaseAdnAdapter adapter, int price) {
        // The win notice is sent for the ad this adn holds, not for the adapter passed in, with
        // the price unchanged.
        HuichuanAdns.sendWinNotice(getAd(), price);
    }

    @Override
    protected double getOriginPrice(Object ad) {
        return HuichuanAdns.getLoadedAdPrice(ad);
    }

    @Override
    public void show() {
        RewardVideoAd2 ad = getAd();
        // With no loaded ad, show returns quietly and no listener event fires.
        if (ad == null) {
            return;
        }
        // This object is passed as the activity bridge; the slot and ad data of the held ad
        // describe what the activity shows.
        HCAdUtil.startRewardVideoActivity(getContext(), this, ad.getAdSlot(), ad.getAdData(), new AdInteractionListener() {
            @Override
            public void onAdShow() {
                // currentAdapter is read when each event fires, not when show was called, so
                // events go to whichever adapter is current at that moment.
                onAdShown(currentAdapter);
            }

            @Override
            public void onAdClick() {
                HuichuanRewardAdn.this.onAdClick(currentAdapter);
            }

            @Override
            public void onAdClose() {
                onAdClosed(currentAdapter);
            }

            @Override
            public void onVideoStart() {
                // A video life callback is optional; each video event checks for null and is
                // dropped when none is set.
                IVideoLifeCallback videoCallback = currentAdapter.getVideoLifeCallback();
                if (videoCallback != null) {
                    videoCallback.onVideoStart();
                }
            }

            @Override
            public void onVideoComplete() {
                IVideoLifeCallback videoCallback = currentAdapter.getVideoLifeCallback();
                if (videoCallback != null) {
                    videoCallback.onVideoEnd();
                }
            }

            @Override
            public void onVideoError(int what, int extra) {
                IVideoLifeCallback videoCallback = currentAdapter.getVideoLifeCallback();
                if (videoCallback != null) {
                    videoCallback.onVideoError();
                }
            }

            @Override
            public void onReward() {
                // The reward is reported as adn event 3 with no extra info.
                onAdnEvent(currentAdapter, 3, null);
            }
        }, null);
    }

    /**
     * 激励视频页由用户关闭，没有要销毁的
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
