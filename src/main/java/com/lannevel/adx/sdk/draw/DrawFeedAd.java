/*
 * Exposes one ad bid as a feed ad. The getters read the bid's first native asset for mode, title,
 * text and image URLs, and fall back to -1, 0, 2, "" or null when the bid or its assets are
 * absent. registerInteraction is where the ad is reported: it fires the show callback and the show
 * and impression trackers at once, then wires the click view so a tap goes through
 * DrawAdUtils.handleClick and then the click callback. The download listener is a field read at
 * click time, so setting it after registration still takes effect.
 */
package com.lannevel.adx.sdk.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.ad.DrawAdUtils;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

import java.io.Serializable;

public final class DrawFeedAd implements LiquidFeedAd, Serializable {
    private LiquidAdDownloadListener downloadListener;
    // 广告数据
    private AdItem.Bid bid;

    public DrawFeedAd(AdItem.Bid bid) {
        this.bid = bid;
    }

    /**
     * 信息流素材类型
     * @return 素材类型，无素材时返回-1
     */
    @Override
    public final int getMode() {
        // The first asset's creative type decides the mode, and -1 signals that there is no bid or
        // no asset.
        if (bid != null && DrawAdUtils.hasAssets(bid)) {
            return bid.getAdmnative().getAssets().get(0).getCreativeType();
        } else {
            return -1;
        }
    }

    @Override
    public final int getType() {
        if (bid != null && DrawAdUtils.hasAssets(bid)) {
            return bid.getAction();
        } else {
            return 0;
        }
    }

   // 广告标题
    @Override
    public final String getTitle() {
        if (bid == null || !DrawAdUtils.hasAssets(bid)) {
            return "";
        }
        String title = bid.getAdmnative().getAssets().get(0).getTitle();
        // In debug mode the ad system is appended, so a title "Sale" from system "huzhong" reads
        // "Sale(huzhong)".
        if(AdTool.getAdTool().isDebug()){
            title  += "(" + bid.getAdSystem() +  ")";
        }
        return title;
    }

    /**
     * 广告描述
     * @return 描述
     */
    @Override
    public final String getDescreption() {
        if (bid == null || !DrawAdUtils.hasAssets(bid)) {
            return "";
        }

        AdItem.Bid.Admnative.Assets assets = bid.getAdmnative().getAssets().get(0);
        return assets.getData();
    }

    /**
     * 图片地址
     * @return 图片地址
     */
    @Override
    public final String getImageUrl() {
        // The main image wins. img2 is used only when the main image is missing or has an empty
        // URL, and "" is returned when neither has a URL.
        if (DrawAdUtils.hasAssets(bid)) {
            AdItem.Bid.Admnative.Assets.Img img = bid.getAdmnative().getAssets().get(0).getImg();
            if(img == null || TextUtils.isEmpty(img.getUrl())){
                img = bid.getAdmnative().getAssets().get(0).getImg2();
            }
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                return img.getUrl();
            }
        }
        return "";
    }
    /**
     * 二图广告图片地址
     * @return 图片地址
     */
    @Override
    public final String getimageUrl2() {
        // The second picture comes from img3, not img2, because img2 already serves as the main
        // image's fallback; the third picture likewise comes from img4.
        if (DrawAdUtils.hasAssets(bid)) {
            AdItem.Bid.Admnative.Assets.Img img = bid.getAdmnative().getAssets().get(0).getImg3();
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                return img.getUrl();
            }
        }
        return "";
    }
    /**
     * 三图广告图片地址
     * @return 图片地址
     */
    @Override
    public final String getImageUrl3() {
        if (DrawAdUtils.hasAssets(bid)) {
            AdItem.Bid.Admnative.Assets.Img img = bid.getAdmnative().getAssets().get(0).getImg4();
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                return img.getUrl();
            }
        }
        return "";
    }

    @Override
    public final int getImageScaleType() {
        if (DrawAdUtils.hasAssets(bid)) {
            return bid.getAdmnative().getAssets().get(0).getPicLocOpt();
        }
        // 无素材时的默认值
        return 2;
    }

    /**
     * 按广告系统返回对应的广告角标图片
     * @return 角标bitmap，无context时返回null
     */
    @Override
    public final Bitmap getLogo() {
        Context context = AdTool.getAdTool().getContext();
        if(context != null){
            // The badge is chosen by ad system, ignoring case: "huzhong" gets the hz logo and any
            // other value gets the jg logo. A new bitmap is decoded on every call.
            int logoRes = R.mipmap.ad_logo_jg;
            if("huzhong".equalsIgnoreCase(bid.getAdSystem())){
                logoRes = R.mipmap.ad_logo_hz;
            }
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), logoRes);
            return bmp;
        }
        return null;
    }

    // getter methods.
    @Override
    public final String getPayload() {
        // Payload, uuid and extra info are all gated by DrawAdUtils.isValidBid and return null,
        // not "", when the bid fails it.
        return DrawAdUtils.isValidBid(bid) ?  bid.getAdSystem() : null;
    }

    @Override
    public final String getUuid() {
        return DrawAdUtils.isValidBid(bid) ? bid.getUuid() : null;
    }

    @Override
    public final String getExtraInfo() {
        return DrawAdUtils.isValidBid(bid) ? bid.getExtraInfo() : null;
    }

    @Override
    public final void registerInteraction(final ViewGroup container,
        final View clickView, final InteractionListener interactionListener) {
        // Both views are required, and a null one throws IllegalArgumentException before any
        // callback or tracking runs.
        if (container == null) {
            throw new IllegalArgumentException("container不能为null");
        }
        if (clickView == null) {
            throw new IllegalArgumentException("clickViews不能为null");
        }
        // Show is reported as soon as interaction is registered, not when the view becomes
        // visible, so registering twice reports the ad twice.
        if (interactionListener != null) {
            interactionListener.onAdShow(this);
        }

        if(bid != null) {
            LiquidAdTracker.show(bid);
            LiquidAdTracker.impress(bid);
        }

        // 设置广告点击监听事件
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 处理广告点击事件
                DrawAdUtils.handleClick(clickView, bid,0, downloadListener);

                if (interactionListener != null) {
                    interactionListener.onAdClick(clickView, DrawFeedAd.this);
                }
            }
        });
    }

    @Override
    public final void setDownloadListener(LiquidAdDownloadListener downloadListener1) {
        downloadListener = downloadListener1;
    }
}
