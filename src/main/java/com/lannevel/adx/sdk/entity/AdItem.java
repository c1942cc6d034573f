package com.lannevel.adx.sdk.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The exchange's answer to a bid request: {"bids":[...],"backup_list":[...]}. backup_list names the ad networks
 * the caller loads instead (a reward video answer may hold it without a bid).
 */
public final class AdItem {
    /**
     * Null when the answer has no bids key, as when a reward video answer holds only backup_list.
     */
    private List<Bid> bids;
    private List<String> backupList;

    public List<Bid> getBids() {
        return bids;
    }

    public List<String> getBackupList() {
        return backupList;
    }

    /**
     * A bid: the ad (admnative), its price, what a click does (action 5: download the app at click_url, else open
     * the landing page click_url) and the tracking URLs by event (show, impress, fill, skip, timeover, complete,
     * exposure, click). ad_system is "ownflow" for the exchange's own ads, else the ad network whose ad the caller
     * loads with extra_info.
     */
    public static final class Bid implements Serializable {
        /**
         * Bid and all its nested types are Serializable. A field of a non-serializable type would
         * make writing a Bid fail.
         */
        private String uuid;
        private long slotId;
        /**
         * The price is kept as the text the exchange sends.
         */
        private String cpm;
        private int action;
        private String adSystem;
        private String extraInfo;
        private int orientation;
        private long slotWaitTime;
        private String clickUrl;
        private String appName;
        private Map<String, List<String>> track;
        private Admnative admnative;

        public String getUuid() {
            return uuid;
        }

        public long getSlotId() {
            return slotId;
        }

        public String getCpm() {
            return cpm;
        }

        public int getAction() {
            return action;
        }

        public String getAdSystem() {
            return adSystem;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getOrientation() {
            return orientation;
        }

        /**
         * How long a splash shows, from the slot's settings.
         */
        public long getSlotWaitTime() {
            return slotWaitTime;
        }

        public void setSlotWaitTime(long slotWaitTime) {
            this.slotWaitTime = slotWaitTime;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getAppName() {
            return appName;
        }

        /**
         * Returns null when the bid has no tracks or none for the event, so callers check before
         * sending.
         */
        public List<String> getTrack(String event) {
            return track == null ? null : track.get(event);
        }

        public Admnative getAdmnative() {
            return admnative;
        }

        public static final class Admnative implements Serializable {
            private String adId;
            private List<Assets> assets;

            public String getAdId() {
                return adId;
            }

            public List<Assets> getAssets() {
                return assets;
            }

            /**
             * A creative: title, text (data), up to four images, logo, video.
             */
            public static final class Assets implements Serializable {
                private int creativeType;
                private String title;
                private String data;
                /**
                 * Any of img to img4 may be null when the creative has fewer images.
                 */
                private Img img;
                private Img img2;
                private Img img3;
                private Img img4;
                private int picLocOpt;
                private double duration;
                private String logoUrl;
                private String videoUrl;

                public int getCreativeType() {
                    return creativeType;
                }

                public String getTitle() {
                    return title;
                }

                public String getData() {
                    return data;
                }

                public Img getImg() {
                    return img;
                }

                public Img getImg2() {
                    return img2;
                }

                public Img getImg3() {
                    return img3;
                }

                public Img getImg4() {
                    return img4;
                }

                public int getPicLocOpt() {
                    return picLocOpt;
                }

                public double getDuration() {
                    return duration;
                }

                public String getLogoUrl() {
                    return logoUrl;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                /**
                 * Only url is kept. Parsing drops the image's other keys.
                 */
                public static final class Img implements Serializable {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }
        }
    }
}
