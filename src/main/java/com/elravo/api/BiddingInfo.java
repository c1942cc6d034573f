/*
 * A bid that cannot change after it is built. The Builder's setters return the Builder so calls
 * can be chained. build copies the Builder's current fields into a new BiddingInfo.
 */
package com.elravo.api;

/**
 * One bid of another network, told to the winner or loser of a bidding round.
 */
public class BiddingInfo {

    private final String adnName;
    private final int price;
    private final String bidType;
    private final String result;

    /**
     * Private, so instances come only from Builder.build. Setting a field on the Builder
     * afterwards does not touch instances already built.
     */
    private BiddingInfo(Builder builder) {
        adnName = builder.adnName;
        price = builder.price;
        bidType = builder.bidType;
        result = builder.result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAdnName() {
        return adnName;
    }

    public int getPrice() {
        return price;
    }

    public String getBidType() {
        return bidType;
    }

    public String getResult() {
        return result;
    }

    public static class Builder {
        private String adnName;
        /**
         * A price never set stays 0, and any string field never set stays null.
         */
        private int price;
        private String bidType;
        private String result;

        public Builder setAdnName(String adnName) {
            this.adnName = adnName;
            return this;
        }

        public Builder setPrice(int price) {
            this.price = price;
            return this;
        }

        public Builder setBidType(String bidType) {
            this.bidType = bidType;
            return this;
        }

        public Builder setResult(String result) {
            this.result = result;
            return this;
        }

        public BiddingInfo build() {
            return new BiddingInfo(this);
        }
    }
}
