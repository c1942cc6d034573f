/*
 * Shared helpers for this network's adns. They choose the mock loading path, adapt loaded ads and
 * errors to the SDK's load callback, read bid prices, send win notices and copy creative assets
 * into an AdnProduct. An adn calls getMockParams before a real request and forward to get its load
 * callback, then calls putAssets after building each product.
 */
package com.elravo.adn.huichuan;

import com.elravo.adn.huichuan.callback.AdLoadCallback;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.feedback.FeedBackInfo;
import com.elravo.adn.huichuan.feedback.FeedBackManager;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.view.HcLoadedAd;
import com.elravo.api.AdError;
import com.elravo.baseutil.StringUtil;
import com.elravo.common.Image;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 汇川各类广告 adn 共用：mock 接口的选择，加载结果交给 SDK，广告的价格与素材写入 SDK 的广告对象
 */
final class HuichuanAdns {

    private HuichuanAdns() {
    }

    /**
     * 广告位配置的 mock 接口参数（mock 开关开启时）；有参数时用 mock 接口加载，否则为 null
     */
    static Map<String, String> getMockParams(AdRequest request) {
        return HCAdUtil.isHCApiMockEnable() ? HCAdUtil.getMockQueryParams(request) : null;
    }

    /**
     * 把汇川加载的广告（转为 adn 的广告类型）或错误交给 SDK 的加载回调
     */
    static <A, T> AdLoadCallback<List<A>> forward(final AdnLoader.LoadCallback<T> callback, final Class<T> type) {
        return new AdLoadCallback<List<A>>() {
            @Override
            public void onAdLoaded(List<A> ads) {
                List<T> loaded = new ArrayList<>();
                for (A ad : ads) {
                    // Class.cast checks each ad, so an ad that is not of the adn's type throws
                    // ClassCastException here and never reaches the SDK.
                    loaded.add(type.cast(ad));
                }
                callback.listener.onAdLoaded(loaded);
            }

            @Override
            public void onError(int code, String message) {
                // Code and message pass unchanged into the SDK's AdError.
                callback.listener.onError(new AdError(code, message));
            }
        };
    }

    /**
     * 广告的出价（dsp_bid_price），没有时为 -1
     */
    static double getPrice(AdData ad) {
        // A missing ad or content gives -1 without parsing; otherwise the price string goes to
        // StringUtil.parseDouble with -1 as its fallback.
        return ad == null || ad.adContent == null ? -1 : StringUtil.parseDouble(ad.adContent.dspBidPrice, -1);
    }

    /**
     * 开屏、激励视频、插屏广告的出价，不是这些广告时为 -1
     */
    static double getLoadedAdPrice(Object ad) {
        return ad instanceof HcLoadedAd ? getPrice(((HcLoadedAd) ad).getAdData()) : -1;
    }

    /**
     * 竞价胜出通知：请求广告的 wnurl（替换其中的竞价 id 与价格）
     */
    static void sendWinNotice(AdData ad, int price) {
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder().setAdData(ad).setType(10).setPrice(price).build());
    }

    static void sendWinNotice(HcLoadedAd ad, int price) {
        // A null loaded ad passes null ad data on to the notice.
        sendWinNotice(ad == null ? null : ad.getAdData(), price);
    }

    /**
     * 广告 id、标题、交互类型、图标和图片
     */
    static void putAssets(AdnProduct product, AdData ad) {
        product.put(AdnProduct.ASSET_ID_KEY, ad.adId);
        product.put(AdnProduct.TITLE_KEY, ad.getTitle());
        // Mode 1 for ads whose action is a download, 2 for all others.
        product.put(AdnProduct.ADN_MODE_KEY, ad.isDownloadAction() ? 1 : 2);
        AdData2 content = ad.adContent;
        // Without content, only the id, title and mode are set, and no icon or covers are added.
        if (content == null) {
            return;
        }
        if (StringUtil.isNotEmpty(content.logoUrl)) {
            product.put(AdnProduct.ICON_KEY, new Image(content.logoUrl, -1, -1));
        }
        // All covers take image 1's declared width and height, with -1 as the parse fallback.
        int width = StringUtil.parseInt(content.img1Width, -1);
        int height = StringUtil.parseInt(content.img1Height, -1);
        List<Image> covers = new ArrayList<>();
        // Empty image slots are skipped, so covers holds zero to three images and is stored even
        // when it is empty.
        for (String url : new String[]{content.img1, content.img2, content.img3}) {
            if (StringUtil.isNotEmpty(url)) {
                covers.add(new Image(url, width, height));
            }
        }
        product.put(AdnProduct.COVERS_KEY, covers);
    }
}
