/*
 * Holds the exchange's ad settings as fastjson fills them: Data wraps As, which carries global
 * switches, sizes, ids, maps and a list of Wf entries, one per slot, each with its layer lists.
 * Field initializers set the values used when a key is missing. The nested classes with private
 * fields and only getters (So, Bso, Fder, MovingList, Bdr, Brc, Ermr, DropReplaceID) are filled
 * because AdConfig parses with non-public field access switched on.
 */
package com.lannevel.adx.sdk.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exchange's ad settings ("liquid_ad_config"): {"data":{"as":{...}}}. The keys are the fields' names in
 * snake case; a key the server leaves out keeps the value the SDK uses without a config.
 */
public final class AdSetting {
    /**
     * When the response lacks data, AdConfig returns no config.
     */
    public Data data;

    public static final class Data {
        /**
         * Also required: a missing as makes AdConfig.instance return null.
         */
        public As as;

        public static final class As {
            public boolean close;
            public boolean logoEnable;
            public boolean waterfullEnable;
            public boolean retryConfig;
            public boolean uroiEnable;
            public boolean vivoEnable;
            public boolean apkInstallListReportSwitch;
            public boolean requestSlotConfig;
            /**
             * Only this switch, feedDialogBtnHide and feedDialogHideDeleteBtn start true, so
             * leaving them out of the JSON keeps them on; every other boolean here starts false.
             */
            public boolean showNoFeedDialog = true;
            public boolean forbidPerm;
            public boolean needClose;
            public boolean feedDialogSwitch;
            public boolean feedLandingPageSwitch;
            public boolean hideAgainDialog;
            public boolean feedDialogBtnHide = true;
            public boolean feedDialogHideDeleteBtn = true;
            public boolean dropSwitch;
            public boolean notRemoveDuplicates;
            public boolean highCpmReward;
            public boolean highCpmInsert;
            public boolean biddingJd;
            /**
             * isTf is a string that defaults to "0", not null, while bp and complainUrl have no
             * default and read as null.
             */
            public String isTf = "0";
            public String bp;
            public String uroiAppId = "";
            public String complainUrl;
            public String tipsContent = "";
            public int configDelayTime;
            public int showCount;
            public int maxScore;
            public int biddingCacheSize;
            public int interBiddingCacheSize;
            public int bannerBiddingCacheSize;
            public int feedBiddingCacheSize;
            public int clickLimit;
            /**
             * feedShowTime (3) and feedDialogMinCpm (10) are the only int fields in this block
             * with a default other than zero.
             */
            public int feedShowTime = 3;
            public int newBiddingCacheSize;
            public int lcnCount;
            public int feedDialogMinCpm = 10;
            public int testNumber;
            /**
             * hmpc, highestSlotId and each bidding, dialog and other slot id below start at -1 and
             * keep that value when absent; AdConfig passes it on unchanged.
             */
            public long hmpc = -1;
            public long highestSlotId = -1;
            public long requestSlotConfigTime = 120000;
            public long biddingSlotId = -1;
            public long fullBiddingSlotId = -1;
            public long splashBiddingSlotId = -1;
            public long feedBiddingSlotId = -1;
            public long feedDialogSlotId = -1;
            public long drawBiddingSlotId = -1;
            public long otherAdSlotId = -1;
            public long showTipTime;
            /**
             * These four times share a default of 5000, the same as Wf.slotWaitTime, while
             * showTipTime starts at 0.
             */
            public long fullAdRewardTime = 5000;
            public long splashTimeout = 5000;
            public long feedAdRewardTime = 5000;
            public long defaultFeedAdRewardTime = 5000;
            public double dollarRate;
            public double lcpc;
            public double lrqc;
            /**
             * feedDialogRewardMultiple and closeProbability default to 1, while dollarRate, lcpc
             * and lrqc default to 0.
             */
            public double feedDialogRewardMultiple = 1;
            public double closeProbability = 1;
            /**
             * These lists, maps and objects have no initializer, so AdConfig returns null for them
             * when the key is missing.
             */
            public List<String> blackWifiList;
            public List<String> notSupportSdkList;
            public List<String> ownPkgList;
            public List<String> showTipSource;
            public List<Long> feedSlots;
            public List<Long> slotIdBuff;
            public Map<String, String> appIds;
            /**
             * Initialized so that AdConfig.getBackupSdkList can call get on it without a null
             * check when the key is absent.
             */
            public Map<String, List<String>> backupSdkList = new HashMap<>();
            public RfxEntity rfx;
            public RfxEntity rfx2;
            public List<MovingList> movingList;
            public Map<String, Map<Long, List<Wf.So>>> movingWf;
            /**
             * bdr and ermr start as empty maps, so when the server sends neither, a lookup by name
             * gives null instead of failing.
             */
            public Map<String, Bdr> bdr = new HashMap<>();
            public Brc brc;
            public Map<String, Ermr> ermr = new HashMap<>();
            /**
             * Empty by default because AdConfig.getDropReplaceID iterates it directly.
             */
            public List<DropReplaceID> dropReplaceId = new ArrayList<>();
            /**
             * AdConfig iterates this list for every per-slot lookup, so it starts empty; with no
             * entries, every slot falls back to a fresh Wf.
             */
            public List<Wf> wf = new ArrayList<>();

            /**
             * A slot's settings and its waterfall.
             */
            public static final class Wf {
                /**
                 * Compared with == in AdConfig, so a slot listed twice is found only by its first
                 * entry.
                 */
                public long slotId;
                /**
                 * Applies only to a listed slot that omits the key, because AdConfig.isSlotEnable
                 * reports an unlisted slot as disabled.
                 */
                public boolean enable = true;
                public long slotWaitTime = 5000;
                public int cacheSize = 2;
                public int vivoMultiCacheSize = 3;
                public int wfSlotType;
                public int screenType;
                public int wfReqCount = 1;
                public double avgCpm;
                public int lowestCpm;
                public boolean wfIsBd;
                public boolean bdingRetry;
                public boolean wfIsBf;
                public int retryDelayTime;
                public int retryCount = 1;
                /**
                 * A Java name cannot begin with a digit, so the annotation maps the JSON key to
                 * this field.
                 */
                @JSONField(name = "06_retry_count")
                public int retry06Count = 1;
                public int fetchCount = 1;
                public int position;
                /**
                 * timeout and timeoutByWf share a default of 3500.
                 */
                public long timeout = 3500;
                public long timeoutByWf = 3500;
                /**
                 * preAdIndex and preAdCount start at -1 rather than 0.
                 */
                public int preAdIndex = -1;
                public int preAdCount = -1;
                public boolean fullScene;
                public boolean ftipsShow;
                public double feedRewardMultiple;
                public double noRwdCacheCpm;
                public double removeErrorFeedProbability;
                /**
                 * Starts empty so that chooseAdSource and chooseAdTypeInfo can test isEmpty and
                 * fall back to "tt"; bso, dso, bsoNew and fdWf have no default and stay null.
                 */
                public List<So> so = new ArrayList<>();
                public List<Bso> bso;
                public List<Bso> dso;
                public List<Bso> bsoNew;
                public FdWf fdWf;

                /**
                 * A waterfall layer: an ad network (id) with its unit (si), placement (pi), video ad type (vat),
                 * position, valid time (vt), prices and slot type (st).
                 */
                public static final class So {
                    /**
                     * These fields are private and have no setters, so only the parser's
                     * non-public field access fills them.
                     */
                    private String id;
                    private String si;
                    private String pi;
                    private int pos;
                    private long vt;
                    private String vat;
                    /**
                     * cpm and rpm stay strings as sent, and chooseAdTypeInfo copies them into
                     * AdTypeInfo without parsing.
                     */
                    private String cpm;
                    private String rpm;
                    private int st;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public String getPi() {
                        return pi;
                    }

                    public int getPos() {
                        return pos;
                    }

                    public long getVt() {
                        return vt;
                    }

                    public String getVat() {
                        return vat;
                    }

                    public String getCpm() {
                        return cpm;
                    }

                    public String getRpm() {
                        return rpm;
                    }

                    public int getSt() {
                        return st;
                    }
                }

                /**
                 * A bidding layer: an ad network (id) with its unit (si).
                 */
                public static final class Bso {
                    private String id;
                    private String si;
                    private String vat;
                    private long vt;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public String getVat() {
                        return vat;
                    }

                    public long getVt() {
                        return vt;
                    }
                }

                /**
                 * The feed waterfall's moved layers (jd) and the load errors (by network) that drop a unit.
                 */
                public static final class FdWf {
                    /**
                     * AdConfig.getFeedWfJdInfo returns jd as it is, and AdConfig.getFeedError
                     * looks fder up by the render type it is given.
                     */
                    public List<So> jd;
                    public Map<String, Fder> fder;

                    public static final class Fder {
                        private List<String> erCd;
                        private List<String> erMsg;

                        public List<String> getEr_cd() {
                            return erCd;
                        }

                        public List<String> getEr_msg() {
                            return erMsg;
                        }
                    }
                }
            }

            public static final class MovingList {
                private boolean ismove;
                private String id;
                private int rty;

                public boolean isIsmove() {
                    return ismove;
                }

                public String getId() {
                    return id;
                }

                public int getRty() {
                    return rty;
                }
            }

            /**
             * The bidding data report settings of a network: the switch rate and the cpm coefficients.
             */
            public static final class Bdr {
                private double swe;
                private List<Bx> bxs;

                public double getSwe() {
                    return swe;
                }

                public List<Bx> getBxs() {
                    return bxs;
                }

                public static final class Bx {
                    private double maxcpm;
                    private double mincpm;
                    private double fxs;
                    private double xs;

                    public double getMaxcpm() {
                        return maxcpm;
                    }

                    public double getMincpm() {
                        return mincpm;
                    }

                    public double getFxs() {
                        return fxs;
                    }

                    public double getXs() {
                        return xs;
                    }
                }
            }

            /**
             * The bidding request control, with the sources (by ad type) a report may name instead.
             */
            public static final class Brc {
                private int brt;
                private long sid;
                private int bbt;
                private int bst;
                private int bmc;
                /**
                 * Unlike the other Brc fields, sw is public; AdConfig.chooseRandSource reads it
                 * directly by ad type and handles a missing map or list.
                 */
                public Map<String, List<Sw>> sw;

                public int getBrt() {
                    return brt;
                }

                public long getSid() {
                    return sid;
                }

                public int getBbt() {
                    return bbt;
                }

                public int getBst() {
                    return bst;
                }

                public int getBmc() {
                    return bmc;
                }

                public static final class Sw {
                    private String id;

                    public String getId() {
                        return id;
                    }
                }
            }

            /**
             * The error codes and messages of a network that are reported.
             */
            public static final class Ermr {
                private List<String> erCd;
                private List<String> erMs;

                public List<String> getEr_cd() {
                    return erCd;
                }

                public List<String> getEr_ms() {
                    return erMs;
                }
            }

            /**
             * The units (sil) that replace a unit (si) after dp_cnt drops.
             */
            public static final class DropReplaceID {
                /**
                 * AdConfig.getDropReplaceID matches this field with equals, and the first matching
                 * entry wins.
                 */
                private String si;
                private List<String> sil;
                private int dpCnt;

                public String getSi() {
                    return si;
                }

                public List<String> getSil() {
                    return sil;
                }

                public int getDpCnt() {
                    return dpCnt;
                }
            }
        }
    }
}
