/*
 * Value object built through Builder that describes one feedback event. It holds the ad data, the
 * type that FeedBackManager and FeedBackHandler switch on, the retry budget, and the extra inputs
 * some types need: error code, play stats, click scheme info, sub id, price and renderer. Engine
 * and ADN info are not stored; they are read through the ad data's slot on each call. Price is the
 * only field with a setter after build.
 */
package com.elravo.adn.huichuan.feedback;

import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.player.PlayStats;

public class FeedBackInfo {

    private AdData adData;

    /**
     * FeedBackManager uses values 1 to 13 to pick the URL source, and FeedBackHandler uses 1, 2
     * and 9 to pick event codes.
     */
    private int type;

    /**
     * Passed to every FeedBackHandler created for this info, so each URL gets this many retries.
     */
    private int retryCount;

    private HcErrorCode errorCode;

    private PlayStats player;

    private SchemeInfo clickInfo;

    /**
     * Added as the hc_subid parameter to type 2 URLs only when it is positive.
     */
    private int subId;

    private int price;

    /**
     * Type 2 URLs get click parameters when this is a ClickEventInfo, and type 1 URLs get expose
     * parameters when it is an AdLayout.
     */
    private Renderer renderer;

    public PlayStats getPlayer() {
        return player;
    }

    public HcErrorCode getErrorCode() {
        return errorCode;
    }

    public AdData getAdData() {
        return adData;
    }

    public int getType() {
        return type;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getSubId() {
        return subId;
    }

    public SchemeInfo getClickInfo() {
        return clickInfo;
    }

    /**
     * Returns null when there is no ad data or slot, which makes FeedBackHandler skip all event
     * tracking.
     */
    public AdRequest getEngine() {
        if (adData != null && adData.adSlot != null) {
            return adData.adSlot.getEngine();
        }
        return null;
    }

    public AdnInfo getAdnInfo() {
        if (adData == null || adData.adSlot == null) {
            return null;
        }
        return adData.adSlot.getAdnInfo();
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public static class Builder {
        private AdData adData;

        private int type;

        private int retryCount;

        private HcErrorCode errorCode;

        private PlayStats player;

        private SchemeInfo clickInfo;

        /**
         * Defaults to -1 so the hc_subid parameter is left out unless a positive sub id is set.
         */
        private int subId = -1;

        private int price;

        private Renderer renderer;

        public Builder setSubId(int subId) {
            this.subId = subId;
            return this;
        }

        public Builder setPlayer(PlayStats player) {
            this.player = player;
            return this;
        }

        public Builder setClickInfo(SchemeInfo clickInfo) {
            this.clickInfo = clickInfo;
            return this;
        }

        public Builder setErrorCode(HcErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public AdData getAdData() {
            return adData;
        }

        public Builder setAdData(AdData adData) {
            this.adData = adData;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public int getPrice() {
            return price;
        }

        public Builder setPrice(int price) {
            this.price = price;
            return this;
        }

        public Builder setRenderer(Renderer renderer) {
            this.renderer = renderer;
            return this;
        }

        /**
         * Copies each builder field into a new instance, so later setter calls on the builder
         * don't change infos already built.
         */
        public FeedBackInfo build() {
            FeedBackInfo feedBackInfo = new FeedBackInfo();
            feedBackInfo.adData = adData;
            feedBackInfo.type = type;
            feedBackInfo.retryCount = retryCount;
            feedBackInfo.errorCode = errorCode;
            feedBackInfo.player = player;
            feedBackInfo.clickInfo = clickInfo;
            feedBackInfo.subId = subId;
            feedBackInfo.price = price;
            feedBackInfo.renderer = renderer;
            return feedBackInfo;
        }
    }
}
