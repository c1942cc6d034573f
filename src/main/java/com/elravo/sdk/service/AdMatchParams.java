/*
 * Holds an ad's matching attributes in public fields that callers fill in. Getters that need the
 * ADN product prefer adnProduct and fall back to adProduct. From that product they derive the
 * account id from its slot code, advertiser and industry from its extra info, position and the
 * video flag. Each getter has a fallback for when no product is set.
 */
package com.elravo.sdk.service;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.struct.AdvertiserInfo;

/**
 * What an ad is matched by against the remote (real-time) configs and the rule engine: its slot, ADN, creative,
 * price and interaction settings.
 */
public class AdMatchParams {

    public String slotKey;
    public int adnId;
    public int adSourceType;
    public int adStyle;
    public int adCategory;
    public String adExtraInfo;
    public int createType;
    public double price;
    public double displayPrice;
    public String hcDsp;
    public String adnSlotCode;
    public int bidType;
    public int bidMode;
    public int bidLevel;
    public AdnProduct adProduct;
    public AdnProduct adnProduct;
    public int shakeStyle;
    public int shakeLogo;
    public int scrollStyle;
    public int slideTouch;
    public int slideScrollType;
    public boolean giftBox;
    public int giftCardInterval;
    public int lastGiftCount;
    public int countValue;

    /**
     * Reads through the global ad context rather than any field here.
     */
    public ServerConfig getServerConfig() {
        return AdContextProvider.getAdContext().getServerConfig();
    }

    public String getSlotKey() {
        return slotKey;
    }

    public int getAdnId() {
        return adnId;
    }

    public double getPrice() {
        return price;
    }

    public int getCreateType() {
        return createType;
    }

    public AdnProduct getAdnProduct() {
        // adnProduct wins when both are set; null only when neither is.
        return adnProduct != null ? adnProduct : adProduct;
    }

    public String getAccountId() {
        AdnProduct product = getAdnProduct();
        // With no product, the adnSlotCode field is returned instead.
        return product != null ? product.getAdnSlotCode() : adnSlotCode;
    }

    public Object getAdvertiser() {
        AdvertiserInfo info = getAdvertiserInfo();
        // Null when there is no product or the product has no extra info.
        return info != null ? info.advertiser : null;
    }

    public Object getInd1() {
        AdvertiserInfo info = getAdvertiserInfo();
        return info != null ? info.industry : null;
    }

    public int getIdx() {
        AdnProduct product = getAdnProduct();
        // -1 means no product is available.
        return product != null ? product.getPosition() : -1;
    }

    public int getMediaType() {
        AdnProduct product = getAdnProduct();
        // 1 for a video product, 0 for a non-video product or no product.
        return product != null && product.isVideo() ? 1 : 0;
    }

    public int getNativeShakeLogo() {
        return shakeLogo;
    }

    public int getNativeShakeStyle() {
        return shakeStyle;
    }

    public int getScrollStyle() {
        return scrollStyle;
    }

    public int getSlideTouchOpen() {
        return slideTouch;
    }

    public int getGiftCardInterval() {
        return giftCardInterval;
    }

    public int getLastGiftCount() {
        return lastGiftCount;
    }

    public boolean isGiftStyleEnabled() {
        return giftBox;
    }

    private AdvertiserInfo getAdvertiserInfo() {
        AdnProduct product = getAdnProduct();
        return product != null ? product.getAdnExtra() : null;
    }
}
