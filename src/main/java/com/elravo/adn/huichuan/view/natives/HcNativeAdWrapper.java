/*
 * Adapts a NativeAdModel to the INativeSimpleAdAssets interface so shared native-ad code can
 * render the ad and read its fields. showAd picks a GIF, card-style or plain bitmap view, fills it
 * and adds it to the caller's container. Most getters read straight from the model's AdData and
 * return null when its content block is absent. Click and show statistics reuse BaseAdView's
 * static reporting, and the schema callback forwards the result of an opened link to the model's
 * click callback.
 */
package com.elravo.adn.huichuan.view.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.data.AdAction;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.view.feed.HcAdImage;
import com.elravo.api.IAdInteractionListener;
import com.elravo.api.IGlideLoader;
import com.elravo.baseutil.FileUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.common.INativeSimpleAdAssets;
import com.elravo.common.INativeSimpleAdSchemaCallback;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.splash.utils.SplashImageUtil;
import com.elravo.sdk.common.glide.SdkImgLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HcNativeAdWrapper extends NativeAssetsWrapper implements INativeSimpleAdAssets {
    private static final String TAG = "HCNativeSimpleAdWrapper";
    /**
     * Set once in the constructor; every getter reads through it, so it must be non-null.
     */
    private NativeAdModel adModel;
    //图片地址
    private String imageUrl;
    /**
     * Cache for getImagePath; once it is non-empty it is returned as is, even if setImageUrl later
     * changes the URL.
     */
    private String imagePath;
    /**
     * Treats anything other than a Boolean, including null, as failure and passes the flag to the
     * model's click callback.
     */
    private final INativeSimpleAdSchemaCallback schemaCallback = new INativeSimpleAdSchemaCallback() {
        @Override
        public void result(Object value) {
            // 点击事件返回结果回调
            if (adModel.getClickCallback() != null) {
                adModel.getClickCallback().onResult(value instanceof Boolean ? (Boolean) value : false, null);
            }
        }
    };

    public HcNativeAdWrapper(AdnProduct adnProduct, NativeAdModel adModel) {
        super(adnProduct);
        this.adModel = adModel;
        // Captures the image URL at construction, so getStoredImageUrl and getImagePath work from
        // this snapshot unless setImageUrl replaces it.
        initImageUrl();
    }

    private void initImageUrl() {
        setImageUrl(getImageUrl());

    }

    @Override
    public boolean showAd(ViewGroup adMediaContainer, boolean mask, int loadNum, IAdInteractionListener listener, IGlideLoader gifLoader) {
        BaseAdView adView;
        HcAdImage adInfo = adModel.getFeedAdInfo();
        // adInfo is null when there is no content block, which sends the ad to the bitmap
        // branches.
        if (adInfo != null && adInfo.isGifAd()) {
            GifAdView gifAdView = new GifAdView(mask, adMediaContainer.getContext(), listener, adModel.getAdData());
            gifAdView.loadGif(getImageUrl(), loadNum, gifLoader);
            adView = gifAdView;
        } else if (adModel.isCardStyle()) {
            Bitmap bitmap = loadLocalBitmap(getImageUrl());
            if (bitmap == null) return false;
            TickAdView tickAdView = new TickAdView(mask, adMediaContainer.getContext(), listener, adModel.getAdData());
            tickAdView.setBitmapDrawable(bitmap);
            adView = tickAdView;
        } else {
            Bitmap bitmap = loadLocalBitmap(getImageUrl());
            if (bitmap == null) return false;
            BitmapAdView bitmapAdView = new BitmapAdView(mask, adMediaContainer.getContext(), listener, adModel.getAdData());
            bitmapAdView.setBitmapDrawable(bitmap);
            adView = bitmapAdView;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adMediaContainer.addView(adView, layoutParams);
        return true;
    }

    /**
     * Resolves the URL to its cached file path through SdkImgLoader and decodes that file. When
     * decoding fails, the file at that path is deleted and null returned; a deletion error is only
     * printed.
     */
    private static Bitmap loadLocalBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        String localPath = SdkImgLoader.getLocalPathFromUri(imageUrl);
        Bitmap bitmap = SdkImgLoader.getInstance().decodeLocalImage(localPath, null);
        if (bitmap != null) {
            return bitmap;
        } else {
            try {
                FileUtil.deleteFile(localPath);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public String getImageUrl() {
        return adModel.getAdData().adContent != null ? adModel.getAdData().adContent.img1 : null;
    }

    @Override
    public boolean isGifAd() {
        return HCAdUtil.isGifContent(adModel.getAdData());
    }

    @Override
    public Map<String, String> getOpenWxMiniProgramParams() {
        Map<String, String> map = null;
        if (adModel.getAdData().adContent != null) {
            map = new HashMap<>();
            map.put("mini_app_id", adModel.getAdData().adContent.miniAppId);
            map.put("mini_app_path", adModel.getAdData().adContent.miniAppPath);
        }
        return map;
    }

    @Override
    public String getSearchId() {
        if (adModel.getAdData().adContent != null) {
            String searchId = adModel.getAdData().adContent.searchId;
            if (!TextUtils.isEmpty(searchId)) {
                return searchId;
            }
        }

        return adModel.getAdData().extData.get("sid");
    }

    @Override
    public String getOtherSourceAdId() {
        if (adModel.getAdData().adContent != null) {
            return adModel.getAdData().adContent.otherSourceAdId;
        }
        return null;

    }

    @Override
    public String getAccountId() {
        return adModel.getAdData().adContent != null ? adModel.getAdData().adContent.accountId : null;
    }

    // 获取app下载地址（当广告action为下载时），或点击broadcastUrl （广告点击展现地址）
    @Override
    public String getClickUrl() {
        List<String> urls = adModel.getAdData().targetUrls;
        if (urls != null && !urls.isEmpty()) {
            AdAction adAction = adModel.getAdData().adAction;
            // For a download action the second URL is returned, or null when only one exists;
            // every other action, including a missing one, gets the first. Example: with URLs
            // [landing, apk], 'download' returns apk and 'tab' returns landing.
            if (adAction != null && "download".equals(adAction.actionType)) {
                if (urls.size() > 1) {
                    return urls.get(1);
                }
            } else {
                return urls.get(0);
            }
        }
        return null;

    }

    @Override
    public String getSubBnText() {
        return adModel.getAdData().adContent != null ? adModel.getAdData().adContent.buttonText : null;
    }

    // 获取着陆页地址
    @Override
    public String getLandingPageUrl() {
        List<String> urls = adModel.getAdData().targetUrls;
        if (urls != null && !urls.isEmpty()) {
            return urls.get(0);
        }
        return null;
    }


    @Override
    public String getImagePath(Context context) {
        // Resolves the stored URL through SplashImageUtil and caches the result; an empty result
        // is not kept and is recomputed on the next call.
        if (StringUtil.isNotEmpty(imagePath))
            return imagePath;

        if (StringUtil.isEmpty(getStoredImageUrl()))
            return null;

        imagePath = SplashImageUtil.getLocalImagePath(context, getStoredImageUrl());
        return imagePath;
    }

    /**
     * 设置原始图片地址
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 返回原始图片地址
     */
    public String getStoredImageUrl() {
        return imageUrl;
    }

    @Override
    public void statsAdClick(Runnable resultCallback) {
        // Runs the same checks and reporting as a tap on the view; resultCallback runs only when
        // the ad has target URLs and an action type.
        BaseAdView.handleAdClick(adModel.getAdData(), resultCallback);
    }

    @Override
    public void statsAdShow() {
        // Reports the display without a rendered view, so null is passed for the exposure info.
        BaseAdView.reportAdFeedback(adModel.getAdData(), null);
    }

    @Override
    public void notifyNativeAd(JSONObject jsonObject) {
    }

    @Override
    public String getSchema() {
        return adModel.getSchemaUrl();
    }

    @Override
    public String getDeeplinkBackupUrl() {
        return adModel.getDeeplinkBackupUrl();
    }

    @Override
    public String getMarketDirectUrl() {
        return adModel.getMarketDirectUrl();
    }

    @Override
    public String getSchemeAdUrl() {
        return adModel.getSchemeAdUrl();
    }

    @Override
    public INativeSimpleAdSchemaCallback getSchemaCallback() {
        return schemaCallback;
    }

}
