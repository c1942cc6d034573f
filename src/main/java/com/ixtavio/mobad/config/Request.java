/*
 * Describes the configuration request as an immutable message of fourteen fields. Four are
 * required scalars (app ID, package name, platform and SDK version code), three are optional
 * scalars and seven are nested messages. RequestAdapter computes the encoded size, writes present
 * fields in tag order 1 to 14, and decodes by feeding each tag to one Builder setter before build
 * assembles the result. Nested values are delegated to each class's own ADAPTER, so MarketInfo,
 * InstantInfo and LocalInfo travel under tags 8, 9 and 11. build refuses to produce a Request
 * while any required field is null.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

public final class Request extends b<Request, Request.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<Request> ADAPTER = new RequestAdapter();

    /**
     * 软件ID
     */
    public final String appId;

    /**
     * 包名
     */
    public final String packageName;

    /**
     * 平台标识符
     */
    public final Integer platform;

    /**
     * sdk版本
     */
    public final Integer sdkVerCode;

    /**
     * 首次活跃时间
     */
    public final Long firstActiveTime;

    /**
     * 依托平台的包名
     */
    public final String platformPkgName;

    /**
     * 设备信息
     */
    public final DevInfo devInfo;


    /**
     * 应用商店信息
     */
    public final MarketInfo marketInfo;


    /**
     * 小程序信息
     */
    public final InstantInfo instantInfo;


    /**
     * xgame信息
     */
    public final XGameInfo xgameInfo;


    /**
     * 地域信息
     */
    public final LocalInfo localInfo;

    /**
     * 当前策略缓存的版本号
     */
    public final Long curStrategyVersionCode;

    /**
     * 用户账号信息
     */
    public final UserAccountInfo userAccountInfo;

    /**
     * 广告信息
     */
    public final AdsInfo adsInfo;


    /**
     * These numeric defaults are not applied by build, so an unset platform or sdkVerCode still
     * fails the required-field check there.
     */
    public static final Integer DEFAULT_PLATFORM = 0;

    public static final Integer DEFAULT_SDK_VER_CODE = 0;

    public static final Long DEFAULT_FIRST_ACTIVE_TIME = 0L;

    public static final Long DEFAULT_CUR_STRATEGY_VERSION_CODE = 0L;

    /**
     * Every field is taken by position, and some neighbours share a type, such as appId and
     * packageName or platform and sdkVerCode. An argument swap therefore compiles silently. The
     * constructor checks nothing itself; the required-field check exists only in Builder.build.
     */
    public Request(String appId, String packageName, Integer platform, Integer sdkVerCode, Long firstActiveTime, String platformPkgName, DevInfo devInfo, MarketInfo marketInfo, InstantInfo instantInfo, XGameInfo xgameInfo, LocalInfo localInfo, Long curStrategyVersionCode, UserAccountInfo userAccountInfo, AdsInfo adsInfo, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.appId = appId;
        this.packageName = packageName;
        this.platform = platform;
        this.sdkVerCode = sdkVerCode;
        this.firstActiveTime = firstActiveTime;
        this.platformPkgName = platformPkgName;
        this.devInfo = devInfo;
        this.marketInfo = marketInfo;
        this.instantInfo = instantInfo;
        this.xgameInfo = xgameInfo;
        this.localInfo = localInfo;
        this.curStrategyVersionCode = curStrategyVersionCode;
        this.userAccountInfo = userAccountInfo;
        this.adsInfo = adsInfo;
    }

    /**
     * The four required fields are appended unconditionally, so the buffer is never empty and
     * replace always removes the leading ", "; a null one prints as "null". For appId "a",
     * packageName "p", platform 1 and sdkVerCode 2 with nothing else set, the result is
     * "Request{appId=a, packageName=p, platform=1, sdkVerCode=2}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", appId=").append(appId);
        builder.append(", packageName=").append(packageName);
        builder.append(", platform=").append(platform);
        builder.append(", sdkVerCode=").append(sdkVerCode);
        if (firstActiveTime != null) {
            builder.append(", firstActiveTime=").append(firstActiveTime);
        }
        if (platformPkgName != null) {
            builder.append(", platformPkgName=").append(platformPkgName);
        }
        if (devInfo != null) {
            builder.append(", devInfo=").append(devInfo);
        }
        if (marketInfo != null) {
            builder.append(", marketInfo=").append(marketInfo);
        }
        if (instantInfo != null) {
            builder.append(", instantInfo=").append(instantInfo);
        }
        if (xgameInfo != null) {
            builder.append(", xgameInfo=").append(xgameInfo);
        }
        if (localInfo != null) {
            builder.append(", localInfo=").append(localInfo);
        }
        if (curStrategyVersionCode != null) {
            builder.append(", curStrategyVersionCode=").append(curStrategyVersionCode);
        }
        if (userAccountInfo != null) {
            builder.append(", userAccountInfo=").append(userAccountInfo);
        }
        if (adsInfo != null) {
            builder.append(", adsInfo=").append(adsInfo);
        }

        return builder.replace(0, 2, "Request{").append('}').toString();
    }

    private static final class RequestAdapter extends e<Request> {
        RequestAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, Request.class);
        }

        /**
         * Fields 1 to 4 are sized without a null check and rely on build having rejected nulls.
         * The other fields count only when present, and nested messages are sized by their own
         * ADAPTER given the tag and the value. Tags, null checks and adapters here must stay in
         * step with the write method.
         */
        @Override
        public int a(Request value) {
            return p_3.a(1, value.appId)
                    + p_3.a(2, value.packageName)
                    + e.d_3.a(3, value.platform)
                    + d_3.a(4, value.sdkVerCode)
                    + (value.firstActiveTime != null ? i_3.a(5, value.firstActiveTime) : 0)
                    + (value.platformPkgName != null ? p_3.a(6, value.platformPkgName) : 0)
                    + (value.devInfo != null ? DevInfo.ADAPTER.a(7, value.devInfo) : 0)
                    + (value.marketInfo != null ? MarketInfo.ADAPTER.a(8, value.marketInfo) : 0)
                    + (value.instantInfo != null ? InstantInfo.ADAPTER.a(9, value.instantInfo) : 0)
                    + (value.xgameInfo != null ? XGameInfo.ADAPTER.a(10, value.xgameInfo) : 0)
                    + (value.localInfo != null ? LocalInfo.ADAPTER.a(11, value.localInfo) : 0)
                    + (value.curStrategyVersionCode != null ? i_3.a(12, value.curStrategyVersionCode) : 0)
                    + (value.userAccountInfo != null ? UserAccountInfo.ADAPTER.a(13, value.userAccountInfo) : 0)
                    + (value.adsInfo != null ? AdsInfo.ADAPTER.a(14, value.adsInfo) : 0)
                    + value.a().size();
        }

        /**
         * Emits fields strictly in tag order: the required four come first and are written
         * unconditionally, then each optional one only when non-null. Nested messages are written
         * by their own ADAPTER under tags 7 to 11, 13 and 14, and value.a() is passed to the
         * writer last.
         */
        @Override
        public void a(g writer, Request value) throws IOException {
            p_3.a(writer, 1, value.appId);
            p_3.a(writer, 2, value.packageName);
            e.d_3.a(writer, 3, value.platform);
            d_3.a(writer, 4, value.sdkVerCode);
            if (value.firstActiveTime != null) {
                i_3.a(writer, 5, value.firstActiveTime);
            }
            if (value.platformPkgName != null) {
                p_3.a(writer, 6, value.platformPkgName);
            }
            if (value.devInfo != null) {
                DevInfo.ADAPTER.a(writer, 7, value.devInfo);
            }
            if (value.marketInfo != null) {
                MarketInfo.ADAPTER.a(writer, 8, value.marketInfo);
            }
            if (value.instantInfo != null) {
                InstantInfo.ADAPTER.a(writer, 9, value.instantInfo);
            }
            if (value.xgameInfo != null) {
                XGameInfo.ADAPTER.a(writer, 10, value.xgameInfo);
            }
            if (value.localInfo != null) {
                LocalInfo.ADAPTER.a(writer, 11, value.localInfo);
            }
            if (value.curStrategyVersionCode != null) {
                i_3.a(writer, 12, value.curStrategyVersionCode);
            }
            if (value.userAccountInfo != null) {
                UserAccountInfo.ADAPTER.a(writer, 13, value.userAccountInfo);
            }
            if (value.adsInfo != null) {
                AdsInfo.ADAPTER.a(writer, 14, value.adsInfo);
            }
            writer.a(value.a());
        }

        @Override
        public Request a(f reader) throws IOException {
            Request.Builder builder = new Request.Builder();
            // The token taken here goes back to reader.a after the loop, so the two calls must
            // bracket the whole loop.
            long token = reader.a();
            // Each value from reader.b() is treated as a field tag until -1 ends the loop. Tags
            // may arrive in any order, since every case only calls a setter, and a repeated tag
            // keeps its last value.
            for (int key; (key = reader.b()) != -1; ) {
                switch (key) {
                    case 1:
                        // The value adapter per tag matches the writer: strings use p_3, the
                        // Integer tags 3 and 4 use d_3, and the Long tags 5 and 12 use i_3.
                        builder.setAppId(p_3.a(reader));
                        break;
                    case 2:
                        builder.setPackageName(p_3.a(reader));
                        break;
                    case 3:
                        builder.setPlatform(e.d_3.a(reader));
                        break;
                    case 4:
                        builder.setSdkVerCode(d_3.a(reader));
                        break;
                    case 5:
                        builder.setFirstActiveTime(i_3.a(reader));
                        break;
                    case 6:
                        builder.setPlatformPkgName(p_3.a(reader));
                        break;
                    // A nested message is decoded whole by its class's ADAPTER and replaces any
                    // earlier value set for the same tag; this loop does not merge two
                    // occurrences.
                    case 7:
                        builder.setDevInfo(DevInfo.ADAPTER.a(reader));
                        break;
                    case 8:
                        builder.setMarketInfo(MarketInfo.ADAPTER.a(reader));
                        break;
                    case 9:
                        builder.setInstantInfo(InstantInfo.ADAPTER.a(reader));
                        break;
                    case 10:
                        builder.setXgameInfo(XGameInfo.ADAPTER.a(reader));
                        break;
                    case 11:
                        builder.setLocalInfo(LocalInfo.ADAPTER.a(reader));
                        break;
                    case 12:
                        builder.setCurStrategyVersionCode(i_3.a(reader));
                        break;
                    case 13:
                        builder.setUserAccountInfo(UserAccountInfo.ADAPTER.a(reader));
                        break;
                    case 14:
                        builder.setAdsInfo(AdsInfo.ADAPTER.a(reader));
                        break;
                    // An unrecognised tag is kept rather than skipped: the tag, the encoding from
                    // reader.c() and the value read through that encoding's a() all go to
                    // builder.a.
                    default:
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(key, fieldEncoding, fieldEncoding.a()
                                .a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    /**
     * Collects decoded or hand-set values. Its fields are public, so direct assignment works as
     * well as the chained setters, which each return this. Nothing is validated until build.
     */
    public static final class Builder extends b.a_2<Request, Request.Builder> {

        public String appId;
        public String packageName;
        public Integer platform;
        public Integer sdkVerCode;
        public Long firstActiveTime;
        public String platformPkgName;
        public DevInfo devInfo;
        public MarketInfo marketInfo;
        public InstantInfo instantInfo;
        public XGameInfo xgameInfo;
        public LocalInfo localInfo;
        public Long curStrategyVersionCode;
        public UserAccountInfo userAccountInfo;
        public AdsInfo adsInfo;

        public Request.Builder setAdsInfo(AdsInfo adsInfo) {
            this.adsInfo = adsInfo;
            return this;
        }

        public Request.Builder setDevInfo(DevInfo devInfo) {
            this.devInfo = devInfo;
            return this;
        }

        public Request.Builder setInstantInfo(InstantInfo instantInfo) {
            this.instantInfo = instantInfo;
            return this;
        }

        public Request.Builder setLocalInfo(LocalInfo localInfo) {
            this.localInfo = localInfo;
            return this;
        }


        public Request.Builder setMarketInfo(MarketInfo marketInfo) {
            this.marketInfo = marketInfo;
            return this;
        }

        public Request.Builder setUserAccountInfo(UserAccountInfo userAccountInfo) {
            this.userAccountInfo = userAccountInfo;
            return this;
        }


        public Request.Builder setXgameInfo(XGameInfo xgameInfo) {
            this.xgameInfo = xgameInfo;
            return this;
        }

        public Request.Builder setPlatform(Integer platform) {
            this.platform = platform;
            return this;
        }

        public Request.Builder setFirstActiveTime(Long firstActiveTime) {
            this.firstActiveTime = firstActiveTime;
            return this;
        }

        public Request.Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Request.Builder setSdkVerCode(Integer sdkVerCode) {
            this.sdkVerCode = sdkVerCode;
            return this;
        }

        public Request.Builder setCurStrategyVersionCode(Long curStrategyVersionCode) {
            this.curStrategyVersionCode = curStrategyVersionCode;
            return this;
        }

        public Request.Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Request.Builder setPlatformPkgName(String platformPkgName) {
            this.platformPkgName = platformPkgName;
            return this;
        }


        /**
         * Rejects the builder when any of appId, packageName, platform or sdkVerCode is null,
         * throwing what the library call returns after it is given each value beside its field
         * name. The other ten fields may stay null and are then left out of the encoding.
         */
        public Request build() {
            if (appId == null
                    || packageName == null
                    || platform == null
                    || sdkVerCode == null) {
                throw com.heytap.nearx.a.a.a.b.a(appId, "appId"
                        , packageName, "packageName"
                        , platform, "platform"
                        , sdkVerCode, "sdkVerCode");
            }
            // The arguments follow the constructor's parameter order exactly, and super.a() fills
            // the trailing ByteString parameter.
            return new Request(appId
                    , packageName
                    , platform
                    , sdkVerCode
                    , firstActiveTime
                    , platformPkgName
                    , devInfo
                    , marketInfo
                    , instantInfo
                    , xgameInfo
                    , localInfo
                    , curStrategyVersionCode
                    , userAccountInfo
                    , adsInfo
                    , super.a());
        }
    }
}
